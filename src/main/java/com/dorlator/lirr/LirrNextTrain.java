/*
 * Subclass of NextTrainActivity in the lirr package, adding no members.
 */
package com.dorlator.lirr;

import com.dorlator.NextTrainActivity;

public class LirrNextTrain extends NextTrainActivity {
}
