/*
 * Holds one visibility flag for each menu or feature and reaches callers through
 * StartUpNoAuthM.menusetting. The constructor sets the defaults that every new instance starts
 * with. Most long-standing menus start enabled, and the later ones start disabled.
 */
package kr.elbeza.minime.service.startup;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class MenuSetting extends ColonyBindResultModel
{
	private static final long serialVersionUID = -4313620287310501020L;
	
	public boolean planethome;
	public boolean planetrandom;
	public boolean planetvisitor;
	public boolean medal;
	public boolean quest;
	public boolean shop;
	public boolean sceneinventory;
	public boolean face;
	public boolean fashion;
	public boolean food;
	public boolean gachalist;
	public boolean bbs;
	public boolean timeline;
	public boolean onetoonetalk;
	public boolean visitorlist;
	public boolean friend;
	public boolean fleamarket;
	public boolean friendlyranking;
	public boolean presentlist;
	public boolean plantinventory;
	public boolean newcsform;
	public boolean eventcode;
	public boolean fbcamera;
	public boolean adv1;
	
	public boolean fbgachalist;
	public boolean visitorranking;
	public boolean coordievent;
	public boolean stylebook;
	
	public boolean stylebookplanet;
	public boolean coordieventplanet;
	public boolean afflink;
	public boolean buynow;
	public boolean skyfront;
	
	public boolean underwear;
	
	public boolean dailystamp;
	
	/**
	 * planethome through fbcamera default to true, except fleamarket and eventcode. adv1 and every
	 * flag declared after it default to false. A new flag that is left out of this constructor
	 * starts as false, the Java default for boolean fields.
	 */
	public MenuSetting() {
		super();
		planethome = true;
		planetrandom = true;
		planetvisitor = true;
		medal = true;
		quest = true;
		shop = true;
		sceneinventory = true;
		face = true;
		fashion = true;
		food = true;
		gachalist = true;
		bbs = true;
		timeline = true;
		onetoonetalk = true;
		visitorlist = true;
		friend = true;
		fleamarket = false;
		friendlyranking = true;
		presentlist = true;
		plantinventory = true;
		newcsform = true;
		eventcode = false;
		fbcamera = true;
		adv1 = false;
		fbgachalist = false;
		visitorranking = false;
		coordievent = false;
		stylebook = false;
		stylebookplanet = false;
		coordieventplanet = false;
		afflink = false;
		buynow = false;
		skyfront = false;
		underwear = false;
		dailystamp = false;
	}
}
