/*
 * Built-in keylist of four expert levels. The Level enum gives each level a distinct power-of-two
 * mask, a label and a standard action type. DATA turns the levels into rows of key (the mask),
 * label and a sort position from 0 to 3. The constructor passes a copy of these rows, with
 * integer, string and integer column descriptors, to BuildinKeylist.
 */
package xcnf.core.keylist;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.panel.StdFunc;

public final class ExpertLevel extends BuildinKeylist {

	public enum Level {
		DEFAULT(1, "Default", StdFunc.ActionType.EXPERT_DEFAULT),
		SIMPLE(2, "Simple", StdFunc.ActionType.EXPERT_SIMPLE),
		STANDARD(4, "Standard", StdFunc.ActionType.EXPERT_STANDARD),
		EXPERT(8, "Expert", StdFunc.ActionType.EXPERT_EXPERT),
		;
		private final int bitMask;
        private final StdFunc.ActionType actionType;
		private final String label;
    
	    Level(int bitMask, String label, StdFunc.ActionType actionType) {
	        this.bitMask = bitMask;
	        this.label = label;
	        this.actionType = actionType;
	    }
	    public int getBitMask() {
	        return bitMask;
	    }
	    public String getLabel() {
	        return label;
	    }
	    public StdFunc.ActionType getActionType() {
	    	return actionType;
	    }
	    /**
	     * Linear scan with exact matching only, so a combined mask such as 4|8 = 12, or 0, returns
	     * null.
	     */
	    public static Level forBitMask(int bitMask) {
	        for (Level x : values()) {
	          if (x.getBitMask() == bitMask) {
	            return x;
	          }
	        }
	        return null;
	      }
	}
	
	private final static Object DATA[][] = {
		{ Level.DEFAULT.getBitMask(), Level.DEFAULT.getLabel(), 0 },
		{ Level.SIMPLE.getBitMask(),  Level.SIMPLE.getLabel(),  1 },
		{ Level.STANDARD.getBitMask(), Level.STANDARD.getLabel(), 2 },
		{ Level.EXPERT.getBitMask(), Level.EXPERT.getLabel(), 3 },
	};

	ExpertLevel(String keyListName) {
		// clone() copies only the outer array, so the inner row arrays remain shared with DATA.
		super(keyListName, DATA.clone(), newCDs());
	}

	/**
	 * Builds a new descriptor array on each call. Its column order matches the row layout of DATA.
	 */
	private final static AbstractColumnDesc[] newCDs() {
		return new AbstractColumnDesc[] { new ColumnDescInteger("KEY"), new ColumnDescString("VALUE"), new ColumnDescInteger("SORTIERUNG") };
	}
}
