/*
 * Base for actions carrying a fixed width and height, which subclasses apply through a possibly
 * null UiController.
 */
package app.core;

import androidx.annotation.Nullable;

import control.UiController;

public abstract class ViewAction {
    public final int width;
    public final int height;


    public ViewAction(int width,
                      int height) {
        this.width = width;
        this.height = height;
    }


    public abstract void apply(@Nullable UiController uiController);
}
