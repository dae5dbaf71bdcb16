package kr.elbeza.minime.activity.sub;

import kr.elbeza.minime.activity.AbsoluteActivity;

/**
 * Base of the small input screens opened over another screen (lost password, follow message,
 * friend dona).
 */
public class AbstractSubActivity extends AbsoluteActivity {
}
