/*
 * Shows a quest's start message in a popup with a single confirm button, which also handles the
 * back key. prepare reads questInfo after the base prepare, sizes the layout, replaces the name
 * placeholder, and sets the message text.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import kr.elbeza.minime.R;

public class TutorialDescriptionDialog extends AbstractQuestDialog {
    public static final String NPC_ID = "npcid";
    public static final String NPC_NAME = "npcname";
    public static final String TITLE = "title";
    /**
     * The stored key text is "desciption" as spelled, so callers should go through this constant.
     */
    public static final String DESCRIPTION = "desciption";

    public TutorialDescriptionDialog(Context context) {
        super(context);
        setContentView(R.layout.pop_quest_description);
        registerButtons(R.id.i_btn_confirm);
        setBackbuttonRefButton(R.id.i_btn_confirm);
    }

    @Override
    public void prepare(Bundle extras) {
        super.prepare(extras);
        fitDialogSize();
        String startMsg = questInfo.startMsg;
        startMsg = replaceColonianName(startMsg); //스토리에서 user minime 이름 넣어주기
        ((TextView)findViewById(R.id.i_txt_quest_desc)).setText(startMsg);

    }

}
