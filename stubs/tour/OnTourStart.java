// Tour stand-in (guided tour over the activity): called when a tour starts.
package tour;

public interface OnTourStart {
    void onTourStart();
}
