// Tour stand-in (guided tour over the activity): called when a tour ends or is closed.
package tour;

public interface OnTourEnd {
    void onTourEnd();
}
