package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for the MaterialShowcaseView library's settings, which no registry here serves: the
 * delay before each item of a sequence shows.
 */
public class ShowcaseConfig {

    /**
     * Only the delay is kept; the real config also holds colours and a fade duration.
     */
    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
