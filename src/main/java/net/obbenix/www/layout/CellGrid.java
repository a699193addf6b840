/*
 * Marks the cells of one screen in a countX by countY array indexed [x][y], where every cell
 * starts at -1 for free. A negative id or size throws, and zero sizes are allowed. getGrid returns
 * the array itself, so writes by callers change this grid.
 */
package net.obbenix.www.layout;

public class CellGrid {
    private final int[][] grid;
    private long screenId;
    public final int countX;
    public final int countY;

    public CellGrid(long id, int x, int y) {
        if (id < 0 || x < 0 || y < 0) {
            throw new IllegalArgumentException("screenId = " + id + ", x : " + x + ", y : " + y);
        }

        this.screenId = id;
        countX = x;
        countY = y;

        grid = new int[countX][countY];
        for (int i = 0; i < countX; ++i) {
            for (int j = 0; j < countY; ++j) {
                grid[i][j] = -1;
            }
        }
    }

    public int[][] getGrid() {
        return grid;
    }
}
