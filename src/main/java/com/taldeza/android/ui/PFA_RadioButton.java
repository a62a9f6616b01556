/*
 * Wraps an Android RadioButton found by its ID and keeps one-of-many selection across a group by
 * hand. It unchecks its sibling buttons when it becomes checked, then reports the owning group and
 * button ID to the activity.
 */
package com.taldeza.android.ui;

import android.view.View;
import android.widget.RadioButton;

import com.taldeza.TaldeZaAndroidActivity;

import java.util.Vector;

public class PFA_RadioButton implements View.OnClickListener {
	/**
	 * Holds the other buttons of the same group with no duplicates; AddSibling keeps the links
	 * two-way.
	 */
	private Vector<PFA_RadioButton> m_Siblings;
	private PFA_RadioButtonGroup m_Owner;
	private RadioButton m_RadioButton;
	private int m_ButtonID;

	public PFA_RadioButton(int button_id, PFA_RadioButtonGroup owner_group) {
		m_Owner = owner_group;
		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();

		// The view must exist: the cast and setOnClickListener run with no null check.
		m_RadioButton = (RadioButton) app.FindView(button_id);
		m_RadioButton.setOnClickListener(this);
		m_ButtonID = button_id;

		m_Siblings = new Vector<PFA_RadioButton>();
	}

	@Override
	public void onClick(View v) {
		Toggle();

		// If the button ends up unchecked, the handler returns without clearing siblings or
		// notifying the activity.
		if (m_RadioButton.isChecked()) {
			for (int i = 0; i < m_Siblings.size(); ++i) {
				m_Siblings.elementAt(i).SetChecked(false);
			}
		} else {
			return;
		}

		TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance();
		app.HandleRadioButtonCheckChange(m_Owner, m_ButtonID);
	}

	public void SetChecked(boolean checked) {
		m_RadioButton.setChecked(checked);
	}

	/**
	 * The recursion stops after one step: A.AddSibling(B) adds B to A and calls B.AddSibling(A),
	 * which adds A to B and then finds B already in A's list.
	 */
	public void AddSibling(PFA_RadioButton sibling) {
		if (!HasSibling(sibling)) {
			m_Siblings.add(sibling);
		}

		if (!sibling.HasSibling(this)) {
			sibling.AddSibling(this);
		}
	}

	public int GetButtonID() {
		return m_ButtonID;
	}

	/**
	 * PFA_RadioButton does not override equals, so indexOf matches by object identity.
	 */
	private boolean HasSibling(PFA_RadioButton sibling) {
		return m_Siblings.indexOf(sibling) != -1;
	}

	private void Toggle() {
		m_RadioButton.toggle();
	}
}
