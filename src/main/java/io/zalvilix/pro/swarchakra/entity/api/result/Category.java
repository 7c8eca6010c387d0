/*
 * A plain holder with a no-argument constructor and a getter and setter for its one list. The list
 * stays null until it is set.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

import java.util.ArrayList;

/**
 * One group of the tutorial list reply, holding brief entries of its tutorials.
 */
public class Category {
    ArrayList<TutorialBrief> tutorials;

    public Category() {
    }

    public ArrayList<TutorialBrief> getTutorials() {
        return tutorials;
    }

    public void setTutorials(ArrayList<TutorialBrief> tutorials) {
        this.tutorials = tutorials;
    }

}
