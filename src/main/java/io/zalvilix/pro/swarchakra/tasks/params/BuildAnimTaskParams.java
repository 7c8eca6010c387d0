/*
 * Holds a tutorial and an Android context together in one mutable object, so both can travel as a
 * single argument; the constructor sets both and each accessor reads or replaces one.
 */
package io.zalvilix.pro.swarchakra.tasks.params;

import android.content.Context;

import io.zalvilix.pro.swarchakra.entity.core.Tutorial;

public class BuildAnimTaskParams {

    Tutorial tutorial;
    Context context;


    public BuildAnimTaskParams(Tutorial tutorial, Context context) {
        this.tutorial = tutorial;
        this.context = context;
    }


    public Tutorial getTutorial() {
        return tutorial;
    }

    public void setTutorial(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
