package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Stand-in for the MaterialShowcaseView library's sequence, which no registry here serves: it
 * shows its items over the activity one after another, each after the configured delay and once
 * the one before it is dismissed.
 */
public class MaterialShowcaseSequence {

    private final Activity activity;
    private final Queue<MaterialShowcaseView> items = new LinkedList<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
        return this;
    }

    public void start() {
        showNext();
    }

    void showNext() {
        MaterialShowcaseView next = items.poll();
        if (next != null) {
            // Only the config's delay is used; the real sequence applies the whole config to each
            // item.
            next.show(activity, config.delay, this);
        }
    }
}
