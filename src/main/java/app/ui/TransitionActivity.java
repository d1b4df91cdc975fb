/*
 * Base activity that replaces the default window animations with one custom pair after creation
 * and another after finish, so subclasses get both transitions.
 */
package app.ui;

import android.os.Bundle;

import kr.co.raltalin.cnbc.R;

import androidx.appcompat.app.AppCompatActivity;

public class TransitionActivity extends AppCompatActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out_partial);
	}

	public final void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.activity_right_in_partial, R.anim.activity_right_out);
	}
}
