package unnamed;

public final class ValueMapper {
    // Maps a zero-based index to its one-based value; unknown indices map to 1.
    public static int mapToValue(int status) {
        // The value at each position is always index + 1, so, for example, status 2 gives 3.
        int[] values = { 0x1, 0x2, 0x3, 0x4, 0x5, 0x6 };
        for (int i = 0; i < 6; i++) {
            int value = values[i];
            int index = value - 1;
            // Values are never 0, so this throw never happens.
            if (value == 0) {
                throw null;
            }
            if (index == status) {
                return value;
            }
        }
        return 1;
    }
}
