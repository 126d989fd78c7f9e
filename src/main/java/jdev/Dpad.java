/*
 * Draws an on-screen touch pad on a CatDisp canvas and maps its touch areas to key codes. DpadInit
 * loads four images and fills the position arrays for the cross, the attack button, and the skill
 * and item slots. pointrect registers touch rectangles from those positions, and DrawDpad paints
 * them. Crosskey and Attackkey choose which horizontal frame of the cross and attack images is
 * shown. DpadInit must run before pointrect or DrawDpad, because both read the images and arrays
 * it creates.
 */
package jdev;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Dpad {
	private CatDisp disp;
	public boolean SkillMerge;
	private static final byte DPAD_CROSS = 0;
	private static final byte DPAD_SKILL_ALL = 1;
	private static final byte DPAD_ITEM_1 = 0, DPAD_ITEM_2 = 1, DPAD_ITEM_3 = 2,
			DPAD_ITEM_4 = 3, DPAD_ITEM_5 = 4, DPAD_ITEM_6 = 5, DPAD_ITEM_7 = 6,
			DPAD_ITEM_8 = 7, DPAD_ITEM_9 = 8, DPAD_ITEM_10 = 9;

	private static final byte DPAD_SKILL_1 = 0, DPAD_SKILL_2 = 1,
			DPAD_SKILL_3 = 2, DPAD_SKILL_4 = 3, DPAD_SKILL_5 = 4,
			DPAD_SKILL_6 = 5, DPAD_SKILL_7 = 6, DPAD_SKILL_8 = 7,
			DPAD_SKILL_9 = 8, DPAD_SKILL_10 = 9;

	public Image[] DpadImage;
	public int[] Dpad_Cross_XY, Dpad_Attack_XY, Dpad_Skill_XY, Dpad_Item_XY;
	public boolean releasekey = false;
	/**
	 * Frame indexes into the cross and attack image strips; 0 shows the first frame, and
	 * pointerReleased and clearPointer set both back to 0.
	 */
	public int Crosskey = 0, Attackkey = 0;
	private static final int Dpad_Cross_w = 113, Dpad_Cross_h = 113;
	public final int Dpad_Crossinside_WH = 19, Dpad_Sikllinside_WH = 41;
	private static final int Dpad_Attack_w = 47, Dpad_Attack_h = 47;
	public final int[] Dpad_Attack_WH = { Dpad_Attack_w, Dpad_Attack_h };
	public final int[] Dpad_Item_WH = { 40, 29 };

	private final int[] defaultCross_XY = { 10, CatDisp.decHeight - 125 };
	private final int[] defaultAttack_XY = {
			CatDisp.decWidth - Dpad_Attack_WH[0] * 2, // 2格
			CatDisp.decHeight - 87
	};

	private final int[] defaultSkill_XY_Merge = {
			CatDisp.decWidth - 130,
			CatDisp.decHeight - 120
	};
	// room for up to 10 skill positions; only the first one has a default
	private final int[] defaultSkill_XY_UNMerge = {
			CatDisp.decWidth - 100, 100, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private final int[] defaultItem_XY_Merge = { 100, 100 };
	// room for up to 10 item positions; only the first three have defaults
	private final int[] defaultItem_XY_UNMerge = { defaultCross_XY[0] + 85,
			CatDisp.decHeight - Dpad_Item_WH[1], defaultCross_XY[0] + 85 + 50,
			CatDisp.decHeight - Dpad_Item_WH[1], defaultCross_XY[0] + 85 + 100,
			CatDisp.decHeight - Dpad_Item_WH[1], 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public Dpad(CatDisp canvas) {
		disp = canvas;
	}

	private int Dpad_skillnum;
	private int Dpad_itemnum;
	private boolean ItemMerge;

	public void DpadInit(boolean skillMerge, boolean itemMerge,
			int skillNum, int itemNum) {
		int kk = 0;
		DpadImage = new Image[4];

		for (kk = 0; kk < DpadImage.length; kk++) {
			try {
				// Images are loaded by index from dpadimg0.png to dpadimg3.png. A missing file is
				// only printed and its slot stays null, so drawing it or reading its width later
				// throws.
				DpadImage[kk] = Image.createImage("/D-pad/dpadimg" + kk
						+ ".png");
			} catch (IOException e) {
				System.out.println("缺少必要图片dpadimg" + kk + ".png");

			}
		}

		Dpad_Cross_XY = new int[2];
		// The position arrays are the default arrays themselves, not copies, so writing a new
		// position into them also changes the defaults.
		Dpad_Cross_XY = defaultCross_XY;

		Dpad_Attack_XY = new int[2];
		Dpad_Attack_XY = defaultAttack_XY;

		SkillMerge = skillMerge;
		ItemMerge = itemMerge;
		if (SkillMerge) {
			Dpad_skillnum = 0;
			Dpad_Skill_XY = new int[2];
			Dpad_Skill_XY = defaultSkill_XY_Merge;
		} else {
			Dpad_skillnum = skillNum;
			// Unmerged mode copies skillNum pairs from the defaults, which hold 20 values, so
			// skillNum must be from 0 to 10. For example, skillNum 2 gives {decWidth-100, 100, 0,
			// 0}.
			Dpad_Skill_XY = new int[Dpad_skillnum * 2];
			for (int i = 0; i < Dpad_Skill_XY.length; i++) {
				Dpad_Skill_XY[i] = defaultSkill_XY_UNMerge[i];
			}
		}
		if (ItemMerge) {
			Dpad_itemnum = 0;
			Dpad_Item_XY = new int[2];
			Dpad_Item_XY = defaultItem_XY_Merge;
		} else {
			Dpad_itemnum = itemNum;
			// The same rule applies to items. For example, itemNum 3 copies the three placed
			// defaults at x 95, 145 and 195, each 29 pixels above the bottom.
			Dpad_Item_XY = new int[Dpad_itemnum * 2];
			for (int i = 0; i < Dpad_Item_XY.length; i++) {
				Dpad_Item_XY[i] = defaultItem_XY_UNMerge[i];
			}
		}

	}

	public void pointerReleased() {
		releasekey = true;
		Crosskey = Attackkey = 0;
	}

	public void clearPointer() {
		Crosskey = Attackkey = 0;
	}

	// touch areas mapped to keypad codes ('0'-'9', '*', '#') and the right soft key
	public void pointrect() {
		// Slots 0 to 3 are the cross arms. Up and down are 19 by 44 and centred on one tenth of
		// the cross image width. Left and right are 44 by 19, placed 46 pixels below the cross
		// top. Down and right start 65 and 67 pixels in from the cross corner.
		disp.setPointerRect(
				0,
				Dpad_Cross_XY[0] + DpadImage[0].getWidth() / 10
						- Dpad_Crossinside_WH / 2 - 1,
				Dpad_Cross_XY[1] + 1,
				Dpad_Crossinside_WH,
				44,
				CatDisp.KEY_NUM2);
		disp.setPointerRect(
				1,
				Dpad_Cross_XY[0] + DpadImage[0].getWidth() / 10
						- Dpad_Crossinside_WH / 2 - 1,
				Dpad_Cross_XY[1] + 46 + Dpad_Crossinside_WH,
				Dpad_Crossinside_WH,
				44,
				CatDisp.KEY_NUM8);
		disp.setPointerRect(
				2,
				Dpad_Cross_XY[0],
				Dpad_Cross_XY[1] + 46,
				44,
				Dpad_Crossinside_WH, CatDisp.KEY_NUM4);
		disp.setPointerRect(
				3,
				Dpad_Cross_XY[0] + 48 + Dpad_Crossinside_WH,
				Dpad_Cross_XY[1] + 46,
				44,
				Dpad_Crossinside_WH, CatDisp.KEY_NUM6);
		// Slots 4 to 7 are placed only from the first skill pair, at x offsets -3, 22, 64 and 91,
		// so Dpad_Skill_XY must hold at least one pair.
		disp.setPointerRect(4, Dpad_Skill_XY[0] - 3, Dpad_Skill_XY[1] + 33,
				29, 29, CatDisp.KEY_NUM1);
		disp.setPointerRect(5, Dpad_Skill_XY[0] + 22, Dpad_Skill_XY[1] - 1,
				29, 29, CatDisp.KEY_NUM3);
		disp.setPointerRect(6, Dpad_Skill_XY[0] + 64, Dpad_Skill_XY[1] - 1,
				29, 29, CatDisp.KEY_NUM7);
		disp.setPointerRect(7, Dpad_Skill_XY[0] + 91, Dpad_Skill_XY[1] + 33,
				29, 29, CatDisp.KEY_NUM9);
		// An item area is set only when Dpad_Item_XY holds its pair: merged mode stores one pair,
		// unmerged mode one pair per item.
		if (Dpad_Item_XY.length > 1)
			disp.setPointerRect(8, Dpad_Item_XY[0] - 3,
					Dpad_Item_XY[1] - 5,
					Dpad_Item_WH[0] + 5, Dpad_Item_WH[1] + 5,
					CatDisp.KEY_NUM0);
		if (Dpad_Item_XY.length > 3)
			disp.setPointerRect(9, Dpad_Item_XY[2] - 3,
					Dpad_Item_XY[3] - 5,
					Dpad_Item_WH[0] + 5, Dpad_Item_WH[1] + 5,
					CatDisp.KEY_STAR);
		if (Dpad_Item_XY.length > 5)
			disp.setPointerRect(10, Dpad_Item_XY[4] - 3,
					Dpad_Item_XY[5] - 5,
					Dpad_Item_WH[0] + 5, Dpad_Item_WH[1] + 5,
					CatDisp.KEY_POUND);
		// The attack area is the 47 by 47 button shifted one pixel up and left. Slot 12 is a 30 by
		// 30 square in the top right corner.
		disp.setPointerRect(11, Dpad_Attack_XY[0] - 1,
				Dpad_Attack_XY[1] - 1,
				Dpad_Attack_WH[0], Dpad_Attack_WH[1], CatDisp.KEY_NUM5);
		disp.setPointerRect(12, CatDisp.decWidth - 30, 0, 30, 30,
				CatDisp.KEY_SOFTKEY1);
	}

	public void DrawDpad(Graphics g) {
		// The clip shows one 113 by 113 frame, and the strip is drawn Crosskey frames to the left.
		// For example, Crosskey 2 draws the image at x minus 226.
		g.setClip(Dpad_Cross_XY[0], Dpad_Cross_XY[1], Dpad_Cross_w,
				Dpad_Cross_h);
		g.drawImage(DpadImage[0], Dpad_Cross_XY[0] - Crosskey
				* Dpad_Cross_w, Dpad_Cross_XY[1], Graphics.TOP
				| Graphics.LEFT);
		// The full-screen clip must be restored here, or the skill images would be cut to the
		// cross frame.
		g.setClip(0, 0, CatDisp.decWidth, CatDisp.decHeight);

		if (SkillMerge) {
			g.drawImage(DpadImage[2], Dpad_Skill_XY[0], Dpad_Skill_XY[1],
					Graphics.TOP | Graphics.LEFT);
		} else {
			for (int i = 0; i < Dpad_skillnum; i++) {
				g.drawImage(DpadImage[2], Dpad_Skill_XY[i * 2],
						Dpad_Skill_XY[i * 2 + 1], Graphics.TOP
								| Graphics.LEFT);
			}
		}
		g.setClip(Dpad_Attack_XY[0], Dpad_Attack_XY[1], Dpad_Attack_w,
				Dpad_Attack_h);
		// Same frame technique with 47-pixel frames, followed by a clip reset so the item images
		// are not cut.
		g.drawImage(DpadImage[1], Dpad_Attack_XY[0] - Attackkey
				* Dpad_Attack_w, Dpad_Attack_XY[1], Graphics.TOP
				| Graphics.LEFT);
		g.setClip(0, 0, CatDisp.decWidth, CatDisp.decHeight);
		if (ItemMerge) {
			g.drawImage(DpadImage[3], Dpad_Item_XY[0], Dpad_Item_XY[1],
					Graphics.TOP | Graphics.LEFT);
		} else {
			for (int i = 0; i < Dpad_itemnum; i++) {
				g.drawImage(DpadImage[3], Dpad_Item_XY[i * 2],
						Dpad_Item_XY[i * 2 + 1], Graphics.TOP
								| Graphics.LEFT);
			}
		}

	}
}
