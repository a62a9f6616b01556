/*
 * Builds one PFA_RadioButton for each of the first num_buttons IDs and links every pair as
 * siblings, so checking one button unchecks the rest. num_buttons must not exceed the length of
 * id_list.
 */
package com.taldeza.android.ui;

import com.taldeza.lib.abstracted.util.ID;

import java.util.Vector;

public class PFA_RadioButtonGroup {
	private int m_GroupID;
	private Vector<ID> m_ButtonIDs;
	private Vector<PFA_RadioButton> m_Buttons;
	
	public PFA_RadioButtonGroup(int group_id, int[] id_list, int num_buttons){
		m_ButtonIDs = new Vector<ID>();
		m_Buttons = new Vector<PFA_RadioButton>();

		for (int i=0; i<num_buttons; ++i) {
			int id = id_list[i];
			m_ButtonIDs.add(new ID(id));

			PFA_RadioButton button_obj = new PFA_RadioButton(id, this);
			m_Buttons.add(button_obj);	
		}
		
		// Visits each ordered pair, n*(n-1) calls for n buttons; AddSibling skips links that
		// already exist.
		for (int i=0; i<num_buttons; ++i) {
			PFA_RadioButton button = m_Buttons.elementAt(i);

			for (int j=0; j<num_buttons; ++j) {
				PFA_RadioButton sibling = m_Buttons.elementAt(j);

				if (i != j) {
				    button.AddSibling(sibling);
				}
			}
		}
		m_GroupID = group_id;
	}

	public int GetGroupID() {
		return m_GroupID;
	}

	/**
	 * The index is the position in id_list, not the view ID; an index out of range makes
	 * Vector.get throw.
	 */
	public PFA_RadioButton GetButton(int button_index) {
		return m_Buttons.get(button_index);
	}
}
