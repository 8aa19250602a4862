/*
 * Screen that only inflates the activity_analysis_inner layout, with locale handling inherited
 * from BaseActivity.
 */
package lt.cyriza.manopiniginelt;

import android.os.Bundle;

public class AnalysisInnerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_inner);
    }
}
