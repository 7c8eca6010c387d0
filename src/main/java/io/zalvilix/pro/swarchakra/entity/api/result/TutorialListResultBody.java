/*
 * A plain holder for the tutorial list reply. The field named tutorials holds categories, and each
 * Category holds its own list named tutorials, so the briefs sit two levels down.
 */
package io.zalvilix.pro.swarchakra.entity.api.result;

import java.util.ArrayList;

/**
 * Body of the tutorial list reply: the tutorials grouped into categories.
 */
public class TutorialListResultBody {
    ArrayList<Category> tutorials;

    public TutorialListResultBody() {
    }

    public ArrayList<Category> getTutorials() {
        return tutorials;
    }

    public void setTutorials(ArrayList<Category> tutorials) {
        this.tutorials = tutorials;
    }

}
