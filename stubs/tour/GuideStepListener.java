// Tour stand-in (guided tour over the activity): told when its step is shown and hidden.
package tour;

public interface GuideStepListener<T> {
    void onStepShown(T step);

    void onStepHidden(T step);
}
