// Tour stand-in (guided tour over the activity): one step, a target view with a title and a description.
package tour;

import android.app.Activity;
import android.view.View;

public class GuideStep {
    final View target;
    final float radius;
    final String title;
    final String description;
    final GuideStepListener<GuideStep> listener;

    private GuideStep(Builder builder) {
        target = builder.target;
        radius = builder.radius;
        title = builder.title;
        description = builder.description;
        listener = builder.listener;
    }

    public View getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public static class Builder {
        private final Activity activity;
        private View target;
        private float radius = 100f;
        private String title;
        private String description;
        private GuideStepListener<GuideStep> listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setListener(GuideStepListener<GuideStep> listener) {
            this.listener = listener;
            return this;
        }

        public GuideStep build() {
            return new GuideStep(this);
        }
    }
}
