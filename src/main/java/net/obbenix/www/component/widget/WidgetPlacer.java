/*
 * Finds free cells for a widget or shortcut and adds it to the workspace. The search tries the
 * current page, then the other screens in screen order, then a new screen created through the
 * model. On success it schedules a snap to the target page, saves a ShortcutInfo to the database,
 * and adds the view built by the widget factory, or a plain shortcut view when the factory returns
 * null. Both overloads are synchronized on the class, so placements run one at a time.
 */
package net.obbenix.www.component.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;

import net.obbenix.www.CellLayout;
import net.obbenix.www.Launcher;
import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.component.Widget;
import net.obbenix.www.component.WidgetManager;

public class WidgetPlacer {

    public synchronized static void placeShortcut(final Launcher launcher, String shortcutKey) {
        // Uses the span WidgetManager reports for the key and -1 as the app widget id of a
        // built-in widget.
        placeShortcut(launcher, shortcutKey, WidgetManager.getSpan(shortcutKey), -1);
    }

    /** The same for the app widget of appWidgetId (key null) in the given span; -1 for a built-in one. */
    public synchronized static void placeShortcut(final Launcher launcher, String shortcutKey, int[] span, int appWidgetId) {
        if (launcher == null)
            return;

        CellLayout currentLayout = launcher.getWorkspace().getCurrentCellLayout();
        // findCellForSpan writes the free cell's x and y here; a later successful search
        // overwrites them.
        int[] xyLocation = new int[2];
        long currentScreenId = (int) launcher.getWorkspace().getScreenIdForPage(launcher.getWorkspace().getCurrentPage());
        Boolean findResult = currentLayout.findCellForSpan(xyLocation, span[0], span[1]);// 当前页面
        long targetScreenId = currentScreenId;
        if (!findResult) { // 如果不能放到当前页，去其他页面
            // Copies the screen order so removing the current screen doesn't change the
            // workspace's own list; the long id is boxed and removed by value.
            Collection<Long> collection = new ArrayList<Long>();
            collection.addAll(launcher.getWorkspace().getScreenOrder());
            if (collection.contains(currentScreenId))
                collection.remove(currentScreenId);

            for (Long screenId : collection) {
                currentLayout = launcher.getWorkspace().getScreenWithId(screenId);
                // Screen ids with no layout are skipped.
                if (currentLayout != null) {
                    findResult = currentLayout.findCellForSpan(xyLocation, span[0], span[1]);
                    if (findResult) {
                        targetScreenId = screenId;
                        break;
                    }
                }
            }
        }
        // 如果不能放到现有的页面，生成新的页面
        if (!findResult) {
            targetScreenId = launcher.getModel().createNewScreen(launcher);
            // Only a positive new screen id is tried; otherwise findResult stays false and nothing
            // is placed.
            if (targetScreenId > 0) {
                currentLayout = launcher.getWorkspace().getScreenWithId(targetScreenId);
                if (currentLayout != null)
                    findResult = currentLayout.findCellForSpan(xyLocation, span[0], span[1]);
            }
        }

        if (findResult) {// 生成view
            // The page index is computed now and the snap runs after SNAP_DELAY, checking that the
            // workspace still exists.
            final int toPage = launcher.getWorkspace().getPageIndexForScreenId(targetScreenId);
            launcher.getWorkspace().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (launcher.getWorkspace() != null)
                        launcher.getWorkspace().snapToPage(toPage);
                }
            }, Launcher.SNAP_DELAY);
            ShortcutInfo shortcutInfo = launcher.getModel()
                    .createShortcutInfo(launcher,
                            shortcutKey,
                            -100,
                            targetScreenId,
                            xyLocation[0],
                            xyLocation[1],
                            span[0],
                            span[1]);

            if (shortcutInfo != null) {
                // A non -1 appWidgetId forces item type 4; built-in keys keep the type
                // createShortcutInfo chose.
                shortcutInfo.itemType = appWidgetId != -1 ? 4 : shortcutInfo.itemType;
                shortcutInfo.appWidgetId = appWidgetId;
                // The item is saved before its view is built, so the database row exists even if
                // no view is created below.
                launcher.getModel().addItemToDatabase(launcher, shortcutInfo, false);

                // currentLayout is the layout on which the free cell was found.
                Widget widget = launcher.getWidgetFactory().createWidget(shortcutKey, currentLayout, shortcutInfo);
                View shortcutView;
                if (widget != null) {
                    shortcutView = widget.getView();
                } else {
                    shortcutView = launcher.createShortcut(shortcutInfo);
                }
                if (shortcutView != null) {
                    // Adds the view at the saved cell, span and offsets, so the screen matches the
                    // stored row.
                    launcher.getWorkspace().addInScreen(shortcutView,
                            shortcutInfo.cellX,
                            shortcutInfo.cellY,
                            shortcutInfo.spanX,
                            shortcutInfo.spanY,
                            shortcutInfo.offsetX,
                            shortcutInfo.offsetY,
                            true);
                }
            }
        }
    }
}
