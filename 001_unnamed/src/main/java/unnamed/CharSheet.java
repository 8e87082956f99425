/*
 * Fixed sheet layout with ten entries, where indices up to 8 return code 156 and every later index
 * returns 155.
 */
package unnamed;

final class CharSheet extends SheetLayout {

    CharSheet() {
        super(false, 1558, 620, 22, 22, 36, -1, 62);
    }

    @Override
    public final int getCount() {
        return 10;
    }

    @Override
    public final int getCode(int index) {
          return index<=8?156:155;
    }

  
}
