package dalnono;

public enum ThresholdModeEnum {
    TM_Automatic(1),    //Automatically sets a fitting threshold for each individual image
    TM_Fixed(2),        //Use the given threshold for all images (set it by the Threshold value)
    TM_Multiple(3),     //Read images with multiple thresholds defined by Threshold and ThresholdStep and ThresholdCount
    TM_Adaptive(4),     //Use an adaptive algorithm to find fitting thresholds for different parts of the image
    ;

    private final long val;

    ThresholdModeEnum(long val) {
        this.val = val;
    }

    /**
     * Package-private; outside dalnono the mode is passed to setThresholdMode as the enum.
     */
    final long getValue() {
        return val;
    }

    /**
     * Values run 1 to 4; 0 or any other value returns null.
     */
    private static ThresholdModeEnum createEnum(long val) {
        for(ThresholdModeEnum tme: ThresholdModeEnum.values()) {
            if (tme.getValue() == val)
                return tme;
        }
        return null;
    }
}
