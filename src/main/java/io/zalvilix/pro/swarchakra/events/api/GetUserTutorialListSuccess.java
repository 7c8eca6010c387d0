/*
 * An event carrying the list of tutorials given to its constructor. The list is kept as the same
 * reference and handed back unchanged by its getter.
 */
package io.zalvilix.pro.swarchakra.events.api;

import io.zalvilix.pro.swarchakra.entity.core.Tutorial;

import java.util.ArrayList;

/**
 * Counterpart of GetUserTutorialListFail: the signed-in user's tutorials, all categories in one
 * list, each with one language pack holding its title.
 */
public class GetUserTutorialListSuccess {
    ArrayList<Tutorial> tutorials;

    public GetUserTutorialListSuccess(ArrayList<Tutorial> tutorials)
    {
        this.tutorials = tutorials;
    }

    public ArrayList<Tutorial> getTutorials() {
        return tutorials;
    }
}
