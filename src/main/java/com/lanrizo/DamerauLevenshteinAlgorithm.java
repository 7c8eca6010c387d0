/*
 * Fills a table of prefix distances row by row. Each cell takes the cheapest of its diagonal,
 * upper and left neighbours, plus the cell two back on the diagonal when the last two characters
 * are swapped. Only the final cell is returned. Time and memory grow with the product of the two
 * lengths.
 */
package com.lanrizo;

/**
 * Edit distance between two texts with adjacent swaps (optimal string alignment): the cheapest
 * sum of deletions, insertions, replacements and swaps of two neighbouring characters that turns
 * the source into the target, each operation costing what the constructor was given. With
 * positive costs it is 0 only for equal texts.
 */
public class DamerauLevenshteinAlgorithm {
    private final int deleteCost, insertCost, replaceCost, swapCost;

    public DamerauLevenshteinAlgorithm(int deleteCost, int insertCost, int replaceCost, int swapCost) {
        this.deleteCost = deleteCost;
        this.insertCost = insertCost;
        this.replaceCost = replaceCost;
        this.swapCost = swapCost;
    }

    public int execute(String source, String target) {
        int n = source.length(), m = target.length();
        // d[i][j] is the distance from the first i characters of source to the first j of target.
        int[][] d = new int[n + 1][m + 1];
        // Column 0 deletes all i source characters. If target is empty, the result is n times
        // deleteCost.
        for (int i = 1; i <= n; i++)
            d[i][0] = i * deleteCost;
        // Row 0 inserts all j target characters. If both texts are empty, the result is 0.
        for (int j = 1; j <= m; j++)
            d[0][j] = j * insertCost;
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                int cost = d[i - 1][j - 1] + (source.charAt(i - 1) == target.charAt(j - 1) ? 0 : replaceCost);
                cost = Math.min(cost, d[i - 1][j] + deleteCost);
                cost = Math.min(cost, d[i][j - 1] + insertCost);
                // For example, "ab" to "ba" with all costs 1: two replacements give 2, but d[0][0]
                // + swapCost gives 1, so d[2][2] is 1.
                if (i > 1 && j > 1 && source.charAt(i - 1) == target.charAt(j - 2)
                        && source.charAt(i - 2) == target.charAt(j - 1))
                    cost = Math.min(cost, d[i - 2][j - 2] + swapCost);
                d[i][j] = cost;
            }
        }
        return d[n][m];
    }
}
