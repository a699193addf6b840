/*
 * Chooses which installed apps fill the free cells of one screen and gives each chosen app a cell.
 * computeLayout collects the grid's free cells row by row. It picks photo apps (gallery and camera
 * interleaved), music, calendar and social apps by package name, in that priority, and pads with
 * the remaining apps in list order. applyCells writes the positions into the shortcuts and marks
 * the cells taken in the CellGrid array, so the grid passed in is changed. getItems,
 * getRecommendedApps and getExtraApps hold results only after computeLayout has run.
 */
package net.obbenix.www.layout;

import java.util.ArrayList;

import net.obbenix.www.ShortcutInfo;
import net.obbenix.www.AppInfo;
import net.obbenix.www.ItemInfo;

public class RecommendLayoutHelper {

    /**
     * Packages are matched by exact string equality. The order of this list does not matter,
     * because matched apps keep the order of the app list.
     */
    private final String[] galleryPackages = {
            "com.android.gallery3d",
            "com.google.android.gallery3d",
            "com.htc.album",
            "com.miui.gallery",
            "com.motorola.motgallery",
            "com.motorola.MotGallery2",
            "com.oppo.gallery3d",
            "com.sec.android.gallery3d",
            "com.sonyericsson.album"
    };

    /**
     * Some entries repeat, and com.android.gallery3d and com.google.android.gallery3d also appear
     * in the gallery list. The camera pass skips apps already taken as gallery apps.
     */
    private final String[] cameraPackages = {
            "com.android.gallery3d",
            "com.android.camera",
            "com.android.camera2",
            "com.mediatek.camera",
            "com.android.hwcamera",
            "com.google.android.camera",
            "com.google.android.gallery3d",
            "com.google.android.GoogleCamera",
            "com.htc.camera",
            "com.lge.camera",
            "com.motorola.Camera",
            "com.motorola.Camera",
            "com.motorola.camera",
            "com.oppo.camera",
            "com.mediatek.camera",
            "com.pantech.app.skycamera",
            "com.pantech.app.vegacamera",
            "com.sec.android.app.camera",
            "com.sonyericsson.android.camera"
    };

    private final String[] musicPackages = {
            "com.android.music",
            "cn.nubia.music.preset",
            "com.android.mediacenter",
            "com.android.mediacenter",
            "com.htc.music",
            "com.lenovo.music",
            "com.lge.music",
            "com.meizu.media.music",
            "com.miui.player",
            "com.motorola.motmusic",
            "com.oppo.music",
            "com.sec.android.app.music",
            "com.sonyericsson.music"
    };

    private final String[] calendarPackages = {
            "com.android.calendar",
            "cn.nubia.calendar.preset",
            "com.google.android.calendar",
            "com.htc.calendar",
            "com.lenovo.app.Calendar",
            "com.motorola.calendar"
    };

    /**
     * The order here sets the order of extraApps, because the social pass loops over these
     * packages first.
     */
    private final String[] socialPackages = {
            "com.facebook.katana",
            "com.whatsapp",
            "com.twitter.android",
            "com.tencent.mobileqq",
            "com.tencent.mm"
    };

    /**
     * Social apps that were found, in socialPackages order, with at most one app per package.
     */
    private ArrayList<AppInfo> extraApps;
    /**
     * Apps chosen for the screen, in placement order. This list is cleared when applyCells rejects
     * the layout.
     */
    private ArrayList<AppInfo> recommendedApps;
    private CellGrid grid;

    public RecommendLayoutHelper(ArrayList<AppInfo> apps,
                                 CellGrid grid) {
        this.apps = apps;
        recommendedApps = new ArrayList<>();
        extraApps = new ArrayList<>();
        this.grid = grid;
    }

    public void computeLayout() {
        int[][] occupy = grid.getGrid();
        ArrayList<CellPosition> cellList = new ArrayList<>();
        // The loop is row-major (y outer, x inner) while the array is indexed [x][y]. Example: a 2
        // by 2 grid with (0,0) taken gives the cells (1,0), (0,1), (1,1) in that order.
        for (int y = 0; y < grid.countY; ++y) {
            for (int x = 0; x < grid.countX; ++x) {
                if (occupy[x][y] == -1) {
                    CellPosition position = new CellPosition();
                    position.cellX = x;
                    position.cellY = y;
                    cellList.add(position);
                }
            }
        }

        //先保存屏幕上还有多少空余位置，
        int space = cellList.size();
        // A null or empty app list, or a full screen, leaves every result list empty.
        if (apps == null || apps.size() <= 0
                || space <= 0) {
            return;
        }

        // Gallery apps keep the order of the app list.
        ArrayList<AppInfo> galleryApps = new ArrayList<>();
        for (AppInfo appInfo : apps) {
            if (appInfo.component != null) {
                String packageName = appInfo.component.getPackageName();
                for (int i = 0; i < galleryPackages.length; ++i) {
                    if (packageName.equals(galleryPackages[i])) {
                        galleryApps.add(appInfo);
                        break;
                    }
                }
            }
        }

        ArrayList<AppInfo> cameraApps = new ArrayList<>();
        for (AppInfo appInfo : apps) {
            if (appInfo.component != null) {
                String packageName = appInfo.component.getPackageName();
                for (int i = 0; i < cameraPackages.length; ++i) {
                    if (packageName.equals(cameraPackages[i])) {
                        // Excluding gallery apps puts a package listed in both arrays, such as
                        // com.android.gallery3d, only among the gallery apps.
                        if (!galleryApps.contains(appInfo)) {
                            cameraApps.add(appInfo);
                            break;
                        }
                    }
                }
            }
        }

        int maxSize = galleryApps.size() > cameraApps.size()
                ? galleryApps.size() : cameraApps.size();

        // Example of the interleaving: gallery [G1, G2] and camera [C1] give G1, C1, G2, and only
        // G1 and C1 are used later.
        ArrayList<AppInfo> photoApps = new ArrayList<>();
        //将图库，相机进行交叉组隔地添加到photoApps
        for (int i = 0; i < maxSize; ++i) {
            if (i < galleryApps.size()) {
                AppInfo appInfo = galleryApps.get(i);
                if (!photoApps.contains(appInfo)) {
                    photoApps.add(appInfo);
                }
            }

            if (i < cameraApps.size()) {
                AppInfo appInfo = cameraApps.get(i);
                if (!photoApps.contains(appInfo)) {
                    photoApps.add(appInfo);
                }
            }
        }

        // The outer loop does not stop at a match, so the last music app in the list wins.
        // Example: apps on com.android.music and then com.htc.music give the second one.
        AppInfo musicApp = null;
        for (AppInfo appInfo : apps) {
            if (appInfo.component != null) {
                String packageName = appInfo.component.getPackageName();
                for (int i = 0; i < musicPackages.length; ++i) {
                    if (packageName.equals(musicPackages[i])) {
                        musicApp = appInfo;
                        break;
                    }
                }
            }
        }

        // As with music, the last matching calendar app wins.
        AppInfo calendarApp = null;
        for (AppInfo appInfo : apps) {
            if (appInfo.component != null) {
                String packageName = appInfo.component.getPackageName();
                for (int i = 0; i < calendarPackages.length; ++i) {
                    if (packageName.equals(calendarPackages[i])) {
                        calendarApp = appInfo;
                        break;
                    }
                }
            }
        }

        // For each social package, only the first app with that package is added.
        for (int i = 0; i < socialPackages.length; ++i) {
            for (AppInfo appInfo : apps) {
                if (appInfo.component != null) {
                    String packageName = appInfo.component.getPackageName();
                    if (packageName.equals(socialPackages[i]) && !extraApps.contains(appInfo)) {
                        extraApps.add(appInfo);
                        break;
                    }
                }
            }
        }

        // Capacity is the free-cell count, and the filling below never adds more items than that.
        ArrayList<ShortcutInfo> infoList = new ArrayList<ShortcutInfo>(space);
        // at most two photo apps, then music, calendar and social apps until the free cells run out
        fill:
        {
            // At most two photo apps are taken, for example two of three interleaved ones.
            int length = photoApps.size() > 2 ? 2 : photoApps.size();
            for (int i = 0; i < length; ++i) {
                AppInfo appInfo = photoApps.get(i);
                recommendedApps.add(appInfo);
                infoList.add(toItemInfo(appInfo));
                --space;
                if (space <= 0) break fill;
            }

            if (musicApp != null) {
                recommendedApps.add(musicApp);
                infoList.add(toItemInfo(musicApp));
                --space;
                if (space <= 0) break fill;
            }

            if (calendarApp != null) {
                recommendedApps.add(calendarApp);
                infoList.add(toItemInfo(calendarApp));
                --space;
                if (space <= 0) break fill;
            }

            // This break only leaves the social loop, and the labelled block ends right after it
            // anyway.
            for (AppInfo appInfo : extraApps) {
                recommendedApps.add(appInfo);
                infoList.add(toItemInfo(appInfo));
                --space;
                if (space <= 0) {
                    break;
                }
            }
        }
        // Pads with apps not yet chosen, in list order. applyCells accepts the result only when
        // infoList has exactly as many items as free cells. Example: 20 free cells but only 10
        // apps gives 10 items, and nothing is placed.
        if (space > 0) {
            for (AppInfo appInfo : apps) {
                if (!recommendedApps.contains(appInfo)) {
                    recommendedApps.add(appInfo);
                    infoList.add(toItemInfo(appInfo));
                    --space;
                    if (space <= 0) break;
                }
            }
        }

        // assign infoList to cellList as shortcutInfos
        applyCells(infoList, cellList);
    }

    /**
     * Source app list as passed in; it may be null.
     */
    private ArrayList<AppInfo> apps;

    private ShortcutInfo toItemInfo(AppInfo appInfo) {
        return appInfo.makeShortcut();
    }

    /**
     * Filled only by an applyCells call that accepts its input.
     */
    private ArrayList<ShortcutInfo> recommendedItems = new ArrayList<>();

    /**
     * Places each item in the free cell at the same index and marks that cell occupied;
     * if the lists are empty or differ in size, nothing is placed and the recommended apps are cleared.
     */
    private void applyCells(ArrayList<ShortcutInfo> infoList,
                            ArrayList<CellPosition> cellList) {
        if (infoList == null || infoList.isEmpty() || cellList == null || cellList.isEmpty()
                || infoList.size() != cellList.size()) {
            recommendedApps.clear();
            return;
        }

        // Item i goes to free cell i, so the order of recommendation fills cells row by row.
        for (int i = 0; i < infoList.size(); ++i) {
            ShortcutInfo itemInfo = infoList.get(i);
            CellPosition cellPosition = cellList.get(i);
            if (itemInfo == null || cellPosition == null) {
                continue;
            }
            itemInfo.cellX = cellPosition.cellX;
            itemInfo.cellY = cellPosition.cellY;
            itemInfo.spanX = 1;
            itemInfo.spanY = 1;
            // Every placed item gets screen 1, the desktop container, item type 0 and a 1 by 1
            // span, whatever screenId the grid was built with.
            itemInfo.screenId = 1;
            itemInfo.container = ItemInfo.CONTAINER_DESKTOP;
            itemInfo.itemType = 0;
            int[][] occupy = grid.getGrid();
            int endX = itemInfo.cellX + itemInfo.spanX;
            int endY = itemInfo.cellY + itemInfo.spanY;
            for (int x = itemInfo.cellX; x < endX; ++x) {
                for (int y = itemInfo.cellY; y < endY; ++y) {
                    // Cells taken by a placement hold 1 and free cells hold -1. Reaching a cell
                    // that is already 1 throws instead of overlapping two items.
                    if (occupy[x][y] == 1) {
                        throw new RuntimeException("initialize the first screen " + itemInfo.title + " cell is occupied");
                    }
                    occupy[x][y] = 1;
                }
            }
        }
        recommendedItems.addAll(infoList);
    }

    public ArrayList<ShortcutInfo> getItems() {
        return recommendedItems;
    }

    public ArrayList<AppInfo> getRecommendedApps() {
        return recommendedApps;
    }

    public ArrayList<AppInfo> getExtraApps() {
        return extraApps;
    }

    /**
     * Column and row of one free cell gathered by computeLayout.
     */
    public class CellPosition {
        public int cellX;
        public int cellY;
    }
}
