/*
 * Holds the views of one junk-type group header (name, count, total size, checkbox and an arrow)
 * and animates the arrow when the library expands or collapses the group. Both expand and collapse
 * run a 300 ms half-turn of the arrow about its own center.
 */
package com.elrerel.clean.ui.adp.viewholder;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class JunkGroupViewHolder extends GroupViewHolder {

    public final TextView name;
    public final TextView totalSize;
    public final ImageView arrow;
    public final AppCompatCheckBox checkBox;
    public final TextView count;

    public JunkGroupViewHolder(View itemView) {
        super(itemView);
        arrow = (ImageView) itemView.findViewById(R.id.arrow);
        name = (TextView) itemView.findViewById(R.id.junkTypeName);
        count = (TextView) itemView.findViewById(R.id.junkCount);
        totalSize = (TextView) itemView.findViewById(R.id.totalSize);

        checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);
    }

    /**
     * On expand, the arrow turns from 360 to 180 degrees through animateCollapseArrow.
     */
    @Override
    public void expand() {
        animateCollapseArrow();
    }

    @Override
    public void collapse() {
        animateExpandArrow();
    }


    private void animateCollapseArrow() {
        RotateAnimation animation = new RotateAnimation(360f, 180f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        // setFillAfter keeps the final angle once the animation ends, so the arrow stays turned
        // instead of snapping back.
        animation.setFillAfter(true);
        arrow.setAnimation(animation);
    }

    private void animateExpandArrow() {
        // The reverse half-turn, from 180 back to 360 degrees, runs on collapse.
        RotateAnimation animation = new RotateAnimation(180f, 360f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        arrow.setAnimation(animation);
    }
}
