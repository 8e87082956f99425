package unnamed;

import java.util.Arrays;

/**
 * Lays the bits of each character of text into a width by height grid of modules, sweeping the
 * grid along diagonals and using fixed patterns for four corner cases. placeData fills the grid,
 * and isModule reads it back. In placeData, placeBit and placeByte, x is the row, checked against
 * height, and y is the column, checked against width. These are swapped when passed to setModule
 * and isFilled, which take the column first.
 */
public final class QrMatrix {

    private final CharSequence text;

    private final int height;

    private final int width;

    private final byte[] modules;


    public QrMatrix(CharSequence text, int width, int height) {

        this.text = text;

        this.width = width;

        this.height = height;

        // The grid is stored row by row, so the module at column x and row y sits at index y times
        // width plus x.
        modules = new byte[width * height];
        // -1 - not yet set, 0 - light, 1 - dark
        Arrays.fill(modules, (byte) -1);


    }

    public final boolean isModule(int x, int y) {
        // Only a value of 1 counts as dark, so a module still unset at -1 reads as light.
        return modules[y * width + x] == 1;

    }

    private void setModule(int x, int y, boolean isDark) {
        modules[y * width + x] = (byte) (isDark ? 1 : 0);
    }

    private boolean isFilled(int x, int y) {
        // True for both light and dark; only an unset module gives false.
        return modules[y * width + x] >= 0;

    }

    public final void placeData() {
        // Scanning starts at row 4, column 0, and i counts the characters placed so far.
        int i = 0, x = 4, y = 0;
        do {
            // zig-zag scan pattern filling entire symbol

            // corner cases: all eight bits of one character go to fixed positions
            if (x == height && y == 0) {
                int index = i++;
                // Each corner pattern uses up one whole character, with its eight bits going to
                // fixed cells. The text must hold at least as many characters as the grid needs,
                // or charAt throws.
                placeBit(height - 1, 0, index, 1);
                placeBit(height - 1, 1, index, 2);
                placeBit(height - 1, 2, index, 3);
                placeBit(0, width - 2, index, 4);
                placeBit(0, width - 1, index, 5);
                placeBit(1, width - 1, index, 6);
                placeBit(2, width - 1, index, 7);
                placeBit(3, width - 1, index, 8);
            }

            if (x == height - 2 && y == 0 && width % 4 != 0) {
                int index = i++;
                placeBit(height - 3, 0, index, 1);
                placeBit(height - 2, 0, index, 2);
                placeBit(height - 1, 0, index, 3);
                placeBit(0, width - 4, index, 4);
                placeBit(0, width - 3, index, 5);
                placeBit(0, width - 2, index, 6);
                placeBit(0, width - 1, index, 7);
                placeBit(1, width - 1, index, 8);
            }

            if (x == height - 2 && y == 0 && width % 8 == 4) {
                int index = i++;
                placeBit(height - 3, 0, index, 1);
                placeBit(height - 2, 0, index, 2);
                placeBit(height - 1, 0, index, 3);
                placeBit(0, width - 2, index, 4);
                placeBit(0, width - 1, index, 5);
                placeBit(1, width - 1, index, 6);
                placeBit(2, width - 1, index, 7);
                placeBit(3, width - 1, index, 8);
            }

            if (x == height + 4 && y == 2 && width % 8 == 0) {
                int index = i++;
                placeBit(height - 1, 0, index, 1);
                placeBit(height - 1, width - 1, index, 2);
                placeBit(0, width - 3, index, 3);
                placeBit(0, width - 2, index, 4);
                placeBit(0, width - 1, index, 5);
                placeBit(1, width - 3, index, 6);
                placeBit(1, width - 2, index, 7);
                placeBit(1, width - 1, index, 8);
            }

            do {
                // scan up

                if (x < height && y >= 0 && !isFilled(y, x)) {
                    // A byte is placed only when its anchor lies inside the grid and has not
                    // already been set by an earlier byte or a corner pattern.
                    placeByte(x, y, i++);
                }

                x -= 2;
                y += 2;
            } while (x >= 0 && y < width);

            // Moves from the end of the upward sweep to the start of the next diagonal, which is
            // swept downward.
            x++;
            y += 3;

            do {
                // scan down

                if (x >= 0 && y < width && !isFilled(y, x)) {
                    placeByte(x, y, i++);
                }

                x += 2;
                y -= 2;
            } while (x < height && y >= 0);

            x += 3;
            y++;
        } while (x < height || y < width);

        // If the bottom-right module is still unset, the bottom-right cell and the cell one step
        // up and left of it are made dark. The two other cells of that 2 by 2 block stay unset and
        // so read as light.
        if (!isFilled(width - 1, height - 1)) {
            setModule(width - 1, height - 1, true);
            setModule(width - 2, height - 2, true);
        }
    }

    private void placeBit(int x, int y, int i, int bit) {

        // A negative row wraps to the bottom and shifts the column by 4 minus (height plus 4) mod
        // 8. For example, with height 10 that is 4 minus 6, so the column moves left by 2.
        if (x < 0) {

            x += height;

            y += 4 - (height + 4) % 8;
        }

        // A negative column wraps to the right edge, and the row shifts by 4 minus (width plus 4)
        // mod 8.
        if (y < 0) {

            y += width;

            x += 4 - (width + 4) % 8;
        }

        // The shift binds tighter than the AND, so the mask is 1 shifted left by 8 minus bit. Bit
        // 1 tests 0x80, the most significant bit, and bit 8 tests 0x01.
        setModule(y, x, (text.charAt(i) & 1 << (8 - bit)) != 0);

    }

    private void placeByte(int x, int y, int i) {
        // The eight bits fill an L-shaped block that ends at the anchor: two cells in the row two
        // above, three in the row above, and three in the anchor's row, each running left to
        // right.
        placeBit(x - 2, y - 2, i, 1);
        placeBit(x - 2, y - 1, i, 2);
        placeBit(x - 1, y - 2, i, 3);
        placeBit(x - 1, y - 1, i, 4);
        placeBit(x - 1, y, i, 5);
        placeBit(x, y - 2, i, 6);
        placeBit(x, y - 1, i, 7);
        placeBit(x, y, i, 8);
    }
}
