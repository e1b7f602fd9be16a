/*
 * Holds the result flags of one receiver inspection, together with its mode, the chosen position,
 * labels and numeric readings. configure sets the mode and the seven showStatus flags, which say
 * which optional checks apply. isPassing combines those flags with the check flags to decide
 * whether the inspection passed at a given tick. The KNOWN_VERSIONS arrays are public string
 * tables.
 */
package app.inspect.handlers;

public final class InspectionState {
   public int mode;

   // boolean flags
   public boolean checked;
   /**
    * A pending inspection suppresses the too-slow timeout in the diagnostic poll.
    */
   public boolean pending;
   public boolean showSignal;
   public boolean showGps;
   public boolean showBattery;
   public boolean showTemperature;
   public boolean showCompass;
   public boolean showAntenna;
   public boolean showRelay;
   public boolean showSensor;
   public boolean showLink;
   public boolean showTimer;
   public boolean showCheck;
   public boolean showPower;
   public boolean showOk;
   public boolean showDone;
   public boolean showStatusA;
   public boolean showStatusB;
   /**
    * Besides marking an optional check, this flag picks the 200- or 320-tick test timeout in the
    * diagnostic poll.
    */
   public boolean showStatusC;
   public boolean showStatusD;
   public boolean showStatusE;
   public boolean showStatusF;
   public boolean showStatusG;
   public boolean showExtra;
   public boolean showExtraB;
   public boolean showExtraC;
   public boolean showExtraD;

   /**
    * Holds the selected spinner position. Positions 1 and 2 have their own pass rules, and any
    * value above 1 other than 5 fails the general rule.
    */
   public int visiblePosition;

   public String label;
   public String detail;

   public double speedValue;
   public double headingValue;
   public double altitudeValue;
   public double accuracyValue;
   public double latitudeValue;
   public double longitudeValue;
   public double distanceValue;

   public static final String[] KNOWN_VERSIONS_10 = {
           "1.0.21"
   };
   public static final String[] KNOWN_VERSIONS_14 = {
           "4.14.0", "4.14.4"
   };
   public static final String[] KNOWN_VERSIONS_43A = {
           "4.3.4", "4.3.5", "4.3.2"
   };
   public static final String[] KNOWN_VERSIONS_43B = {
           "4.3.4"
   };
   public static final String[] KNOWN_VERSIONS_43C = {
           "4.3.4", "4.3.5", "4.3.2"
   };
   public static final String[] KNOWN_VERSIONS_43D = {
           "4.3.4", "4.3.5", "4.3.2"
   };

   public InspectionState() {}

    /** Returns whether every check required for the current mode and position has passed. */
    public final boolean isPassing(int tick) {
        // Mode 5 ignores position and the optional checks. It needs more than 80 ticks plus six
        // flags, so tick 80 returns false even when every flag is set.
        if (mode == 5) {
            return tick > 80
                    ? (showPower && showDone && showOk && showRelay && showSensor && showLink)
                    : false;
        }

        // Each (flag || !showStatusX) pair makes that check required only while its status flag is
        // true. The position test lets through 5 and any value of 1 or less.
        boolean dispatched = !(visiblePosition > 1 && visiblePosition != 5)
                && showPower
                && (showCheck || !showStatusG)
                && showTimer
                && showLink
                && showSensor
                && showRelay
                && (showAntenna || !showStatusF)
                && (showCompass || !showStatusE)
                && (showTemperature || !showStatusD)
                && (showBattery || !showStatusC)
                && (showGps || !showStatusB)
                && (showSignal || !showStatusA)
                && showOk
                && showDone;

        if (visiblePosition == 1) {
            // Position 1 also needs showExtra, showExtraB and showExtraD; showExtraC is not
            // checked.
            return dispatched && showExtra && showExtraB && showExtraD;
        }
        if (visiblePosition == 2) {
            // Position 2 cannot use dispatched, which is false for it, so it has its own list that
            // leaves out showLink and the A and C pairs.
            return showPower
                    && showTimer
                    && showDone
                    && showOk
                    && showRelay
                    && showSensor
                    && (showCheck || !showStatusG)
                    && (showAntenna || !showStatusF)
                    && (showCompass || !showStatusE)
                    && (showGps || !showStatusB)
                    && (showTemperature || !showStatusD);
        }
        // Positions 3, 4 and 6 and above reach here with dispatched false, so they never pass.
        return dispatched;
    }

   /** Sets the mode and resets the per-mode status flags. */
   public static void configure(InspectionState out, int mode, boolean checked) {
       // All seven status flags are set true first, so each case only clears some of them. For
       // example, mode 3 leaves A, D, E, F and G true.
       out.mode = mode;
       out.showStatusA = true;
       out.showStatusB = true;
       out.showStatusC = true;
       out.showStatusD = true;
       out.showStatusE = true;
       out.showStatusF = true;
       out.showStatusG = true;
       out.checked = checked;
       // Modes outside 0 to 6 keep all seven flags true. Mode 5 clears all of them and also clears
       // checked.
       switch (mode) {
           case 0:
           case 6:
               out.showStatusA = false;
               out.showStatusB = false;
               out.showStatusC = false;
               out.showStatusD = false;
               return;
           case 1:
           case 4:
               out.showStatusB = false;
               out.showStatusD = false;
               return;
           case 2:
               out.showStatusD = false;
               return;
           case 3:
               out.showStatusB = false;
               out.showStatusC = false;
               return;
           case 5:
               out.showStatusA = false;
               out.showStatusB = false;
               out.showStatusC = false;
               out.showStatusD = false;
               out.showStatusE = false;
               out.showStatusF = false;
               out.showStatusG = false;
               out.checked = false;
               return;
           default:
               return;
       }
   }


}
