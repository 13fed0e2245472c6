/*
 * Taps each of the three subject panels on the experiment screen in turn. Each tap must open a
 * screen whose subject extra is the code at the same index in the subjects array.
 */
package com.zalrelia.beikeyunma.activity.experiment;

import static org.junit.Assert.assertEquals;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperimentActivityTest {

    @Test
    public void eachSubjectOpensItsExperiments() {
        ExperimentActivity experiments = Robolectric.buildActivity(ExperimentActivity.class).setup().get();
        int[] panels = {R.id.experiment_physical_linearlayout, R.id.experiment_chemistry_linearlayout, R.id.experiment_biology_linearlayout};
        String[] subjects = {"wl", "hx", "sw"};
        for (int i = 0; i < panels.length; i++) {
            experiments.findViewById(panels[i]).performClick();
            // Wait.nextScreen fails the test if no screen is started within 20 seconds.
            assertEquals(subjects[i], Wait.nextScreen().getStringExtra("subject"));
        }
    }
}
