package com.prirarix.calendar.utils;

/**
 * Colours ("#rrggbb") of the priority label: 1 low, 2 medium, 3 high (0 is none and stays grey).
 */
public final class ImportanceColorUtils {

    /** The label's background. */
    public static String getImportanceColor(int importance) {
        switch (importance) {
            case 1:
                return "#E6F4EA";
            case 2:
                return "#FFF3E0";
            case 3:
                return "#FFE8E6";
            default:
                return "#F0F0F0";
        }
    }

    /** The label's accent: its edge and text. */
    public static String getBorderColor(int importance) {
        switch (importance) {
            case 1:
                return "#34A853";
            case 2:
                return "#FF9800";
            case 3:
                return "#FF4B41";
            default:
                return "#8D8D8D";
        }
    }
}
