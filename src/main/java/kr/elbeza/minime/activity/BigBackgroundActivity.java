package kr.elbeza.minime.activity;

/**
 * Base of the screens that show one big background picture over the whole screen (intro, sign-in,
 * loading, connection check, log-out), before or outside the game screen.
 */
public class BigBackgroundActivity extends AbsoluteActivity {
}
