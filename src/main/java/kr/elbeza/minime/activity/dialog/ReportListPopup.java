/*
 * Shows a full-screen list of report reasons and sends the user's choice to the rest of the app as
 * a local broadcast. The constructor only stretches the window, and all content is built in
 * prepare. prepare loads the reason list from the Bundle, inflates the layout, binds the list to a
 * ReportAdapter and wires the buttons. The report button reads the checked id and the typed text
 * from the adapter, broadcasts them as "board_report_data" and closes. The cancel button simply
 * closes.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.ReportAdapter;
import kr.elbeza.minime.service.social.BbsM;
import kr.elbeza.minime.utility.ImageCacheManager;

public class ReportListPopup extends AbstractCommonDialog {

	private static final String TAG = "ReportListPopup";

    public static final String KEY_REPORT_TXT = "report_text";
    public static final String KEY_REPORT_KEY = "report_key";
    public static final double FONT_RATE = 0.039;
    private static final int ROWCNT = 20;

    private List<BbsM.reasonItem> items = new ArrayList<BbsM.reasonItem>();
    private ReportAdapter adapter;
    private Context mContext;

    private Button btnReport;
    private Button btnCancel;

    private ListView listView;

    private ImageCacheManager imageManager;

    private ArrayList<BbsM.reasonItem> data = new ArrayList<BbsM.reasonItem>();

    public ReportListPopup(Context context) {
        super(context);
        mContext = context;
        // Makes the dialog window fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    @SuppressWarnings("unchecked")
	public void prepare(Bundle b){
        super.prepare(b);

        imageManager = ImageCacheManager.getInstance();
        
        if (b != null) {
            // Without a Bundle, data stays the empty list it was created with.
            data = (ArrayList<BbsM.reasonItem>)b.getSerializable("data");
        }

        // The layout is inflated here rather than in the constructor, so the view fields exist
        // only after prepare has run.
        setContentView(R.layout.report_list_pop_up);

        fitLayout();
        // setUi has to come first because setListeners uses the button fields that setUi finds.
        setUi();
        setListeners();

    }

    private void setUi() {

        btnCancel = (Button)findViewById(R.id.btn_cancel);
        btnReport = (Button)findViewById(R.id.btn_report);
        
        listView = (ListView)findViewById(R.id.listView);
        adapter = new ReportAdapter(mContext, data);
        
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DebugManager.printLog("BBS_CHECK", "listView on item Click position == " + position);
				// The adapter records the tapped row; the report button later reads that choice
				// back through getCheckId.
				adapter.setCheckBox(position);
			}
		});
    }

    private void setListeners() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast stays inside the app process, and any receiver registered for
                // "board_report_data" gets the text and reason key.
                Intent intent = new Intent("board_report_data");
                intent.putExtra(KEY_REPORT_TXT, adapter.getInputText());
                intent.putExtra(KEY_REPORT_KEY, adapter.getCheckId());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                dismiss();
            }
        });
    }

    private void fitLayout() {
    }

}
