/*
 * Implements the game's single full-screen canvas: its constructor reads packed resource tables
 * from "/res.png" and starts a thread whose run method drives a state machine held in the static
 * nStatus (logo, music choice, start menu, running, pause, help and about). Blocking helpers such
 * as getMenu and runLoop execute on that thread, set fields that paint reads, and call update to
 * redraw synchronously. Key and touch events only record state (nKey, nPointX/nPointY, pointerRect
 * zones), which getKey and getPointer turn into key codes on the game thread. Drawing goes through
 * packed frame tables (nFramePos, nDrawPos), and images are reference-counted and loaded on demand
 * by resetDib from "/resimg.png", with palettes swapped per map.
 */
package jdev;

import com.fendara.ChannelInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.talrano.core.DeviceManager;

public class CatDisp extends Canvas implements Runnable {

	/**
	 * Type tags shared by loadData and writeData; DT_STRING and the other tags also form the low
	 * byte of a dataset column format decoded by vecGetSetData.
	 */
	final static byte DT_STRING = 0;
	final static byte DT_INT = 1;
	final static byte DT_SHORT = 2;
	final static byte DT_BYTE = 3;

	/** 按键 **/
	static final int KEY_CLEAR = -8;
	static final int KEY_MENU = -9;
	/**
	 * Negative device key codes as delivered to keyPressed; keyTable can remap raw codes onto
	 * these before they are stored in nKey.
	 */
	public static final int KEY_UP_ARROW = -1;
	public static final int KEY_DOWN_ARROW = -2;
	public static final int KEY_LEFT_ARROW = -3;
	public static final int KEY_RIGHT_ARROW = -4;
	public static final int KEY_SOFTKEY3 = -5;
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	/**
	 * Screen size used by every layout and clip computation in this class; the constructor may
	 * read these from the resource header but then sets them to 320 by 240.
	 */
	static short decWidth = 320;
	static short decHeight = 240;
	static byte decID = 0;
	/**
	 * UI resource indices of the two swappable UI sets: replaceUI routes new IDs below
	 * UI_HEAD_INDEX to the weapon slot vctUI[0] and all others to the head slot vctUI[1].
	 */
	public static final byte UI_WEAPON_INDEX = 9;
	public static final byte UI_HEAD_INDEX = 29;
	private String strResource = "/res.png";
	private String strUIResource = "/resUI.bin";
	private String strDataSets = "/resDataSets.bin";
	private String strFiles = "/resFiles.bin";
	private String strImg = "/resimg.png";

	protected RMSMg Rms;
	private boolean bLoadShow = true;

	/** 动态显示存储 **/
	public boolean bDrawLoad = true;
	/**
	 * Two lazily loaded UI sets used for part replacement in drawFrame: slot 0 holds
	 * UI_WEAPON_INDEX, slot 1 holds UI_HEAD_INDEX.
	 */
	private Vector vctUI[] = new Vector[2];
	/** 键盘 **/
	public byte[] keyTable = null;
	/**
	 * Input state consumed by getKey: nKey is the held key code (0 when none), nReleased counts
	 * polls after a release, and nStop becomes nonzero when keyReleased marks the key for
	 * clearing.
	 */
	private int nKey = 0;
	private byte nPressed = 0;
	private byte nReleased = 0;
	public int nStop = 0;
	public int nTimer = 0;
	private Games game;
	protected Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
	protected byte nLineH = (byte) (font.getHeight() + 2);
	/** 资源文件 **/
	private int[][] nResPos;
	protected Image[] drawImg;
	/**
	 * Reference count per image slot; resetDib raises or lowers it, and a slot whose count is zero
	 * or below is dropped on the next sweep.
	 */
	private byte[] nImgCount;
	protected String[] strGameData;
	protected int[] nGameData;
	protected int[] nArea;
	/**
	 * Per replacement id: high byte is a UI resource index, low byte a frame index in that UI, as
	 * decoded in drawFrame.
	 */
	protected short[] nUIRplcmt;
	/**
	 * Two ints per drawable part: the first packs image index (bits 24-31), source x and source y
	 * (12 bits each, biased by 2048); the second packs rotation code (bits 24-31), width and
	 * height (12 bits each).
	 */
	private int[] nDrawPos;
	/**
	 * Per frame, an array of packed parts: bits 20-30 part id, bits 10-19 x offset and bits 0-9 y
	 * offset, both biased by 512; entries with bit 31 set are replacement references or key data
	 * rather than plain parts.
	 */
	protected int[][] nFramePos;
	protected int[] nObjSpeed;
	protected short[][][] nObjPos;
	private Thread thread;
	public Vector uiMenu = new Vector();
	protected Vector uiImg = new Vector();
	Graphics gg;
	private boolean bStopThread = false;
	public boolean bSleepThread = false;
	private int arms;
	public int nMaxH;
	int nMap;
	/** 0--正常 **/
	public static byte nStatus;

	public int nOffset;
	private String[] strHelp;
	private String[] strAbout;
	private short nPointX;
	private short nPointY;
	private byte MenuAct;

	/** 状态描述 **/
	private final byte STLogo = 0;
	private final byte STStart = 1;
	public static final byte STMenu = 100;
	public final byte STRun = 101;
	public final byte STPause = 102;
	public final byte STStart2 = 103;

	/** 菜单选项 **/
	public final byte MNewGame = 0;
	public final byte MLoadGame = 1;
	public final byte MMusic = 2;
	public final byte MHelp = 3;
	public final byte MAbout = 4;
	public final byte MMoreGame = 5;
	public final byte MQuit = 6;

	final static byte IDS_MENUS = 0;
	final static byte IDS_MENUR = 1;
	final static byte IDS_STUDIO = 2;
	final static byte IDS_HELP = 3;
	final static byte IDS_INFO = 4;
	final static byte IDS_CMD = 5;
	final static byte IDS_LOAD = 6;
	final static byte IDS_SAVE = 7;
	final static byte IDS_ABOUT = 32;
	/**
	 * Loading progress 0-100 drawn by paint when above 0; -1 means no loading screen, and code
	 * that starts a load only sets it when it is not already positive.
	 */
	public byte nLoadPecent;
	public byte nSaveStatus;
	public byte nSaveMainStatus;
	// 短信功能开启
	public final boolean SMS = true;
	/** 声音 **/
	protected boolean bSound = true;
	protected byte soundLevel = 0;
	protected int savedSoundLevel = 0;

	// Start Menu
	private boolean bCancel = true;
	private byte startCover = 0;
	private static Image infun;
	private String[] strMenu = null;
	private byte nMenuLine;
	private int nMenuX;
	private int nMenuY;

	protected Vector uiSTStatus = new Vector();
	protected Vector uiSTRole = new Vector();
	protected Vector uiNumValue = new Vector();
	protected Vector uiBigNumValue = new Vector();
	protected Vector uiStartMenu = new Vector();
	protected Vector uiStartMenuA = new Vector();
	protected Vector nSkillData = new Vector();
	protected Vector nCharacterData = new Vector();
	protected Vector nAttackData = new Vector();
	protected Vector nItemData = new Vector();
	protected Vector nFurnishmentData = new Vector();
	protected Vector nCompountData = new Vector();
	protected Vector nTaskData = new Vector();
	/**
	 * Player slots: slot 0 plays looping music, slots 1-3 hold the wav effects for resource IDs
	 * 9-11 (index nID - 8).
	 */
	Player nplayer[] = new Player[6];
	/**
	 * Track and loop count of the last started music, kept so Fin_turnStatus can restart the same
	 * track after a pause.
	 */
	byte nSoundIndex =  - 1;
	byte nSoundCount =  - 1;
	Player mplayer;
	public Dpad dp;
	//短信保存信息
	protected byte[] nSMSData = new byte[2];
	protected byte[] nSMSEver = new byte[8];
	protected byte[] nSMSSendNum = new byte[12];
	/**
	 * Loading tips; resLoadMap picks one at random into TipsNum and paint shows it under the
	 * progress bar.
	 */
	protected String[] Tips = {"背包可以在菜单“龙穴”中扩容", "背包可以在菜单“龙穴”中扩容", "怪物不能格挡主角的技能", "装备的宝石是能被替换的", "释放技能是不能获得能量值的", "菜单“龙穴”中有快速升级的秘籍", "菜单“龙穴”中有快速升级的秘籍", "游戏初期建议加体力值", "格挡可以抵御BOSS的物理必杀技能", "菜单“龙穴”中有快速获得金币的秘籍", "菜单“龙穴”中有快速获得金币的秘籍", "低级的武器和防具有可能合成高级装备", "疯狂炼金石是个好东西", "疯狂炼金石是个好东西", "龙穴中的自动补血就像外挂", "龙穴中的自动补血就像外挂", "有了翅膀可以在地图上获得额外的宝箱", "有了翅膀可以在地图上获得额外的宝箱"};
	protected byte TipsNum = 0;
	boolean Bversion = true, BIsLoading = false;
	/**
	 * Music resource ID per TollGate, used when sound is switched on during play:
	 * playSound(sound[game.TollGate], -1).
	 */
	private byte sound[] = {
											// 魔塔 雪谷 虚妄海岸 丛林
											2, 3, 2, 4, 2, 5, 2, 2,
											// 悬崖 云之圣城 圣光 魔界入口
											2, 5, 6, 2, 2, 7, 7, 4,
											// 冰火教堂 圣洁花园 冥界海岸 燃烧看台
											6, 2, 2, 5, 1, 2, 4, 2,
											// 邪恶花园 血腥花园 地狱 深渊之门
											8, 8, 8, 8, 8, 8, 8, 6,
											// 生命熔炉 龙穴 混沌教堂 创世遗迹
											2, 2, 0, 6};
	public boolean sms_canvas = false;
	/**
	 * Colors that Fin_LightArray and Fin_BatLightArray treat as fully transparent; both are
	 * rewritten to ntestAlp in the output pixels.
	 */
	private int ntestRGB = 0xffff00ff, ntestAlp = 1677215;
	Image EffectBuffer;
	boolean GrayScreen = false;
	private short nPoint = 0;
	boolean link_show = false;
	/**
	 * Up to 19 touch zones as {x0, y0, x1, y1, key}; key 0 marks an unused slot, and PointerArea
	 * returns the key of the first slot that contains the point.
	 */
	public int[][] pointerRect = new int[19][5];

	public CatDisp() {
		try {
			setFullScreenMode(true);
			InputStream inData = DeviceManager.device.getResourceAsStream(strResource);
			DataInputStream in = new DataInputStream(inData);
			// Header int: the top byte is the number of offset tables and bit 23 flags a trailing
			// device block, so 0x06800000 gives six tables plus a device block.
			int nSize = in.readInt();
			boolean bDevice = ((nSize >> 23) & 1) != 0;
			nResPos = new int[nSize >> 24][];
			for (int i = 0; i < nResPos.length; i++) {
				nResPos[i] = (int[]) loadData(in, 0, DT_INT);
			}
			// Image slots follow the image offset table, one slot per entry, all starting with a
			// reference count of zero.
			drawImg = new Image[nResPos[3].length];
			nImgCount = new byte[drawImg.length];
			for (int i = 0; i < nImgCount.length; i++) {
				nImgCount[i] = 0;
			}
			// A UTF string sits here in the stream and is read only to advance past it.
			in.readUTF();
			strGameData = (String[]) loadData(in, 0, DT_STRING);
			nGameData = (int[]) loadData(in, 0, DT_INT);
			nArea = (int[]) loadData(in, 0, DT_INT);
			nUIRplcmt = (short[]) loadData(in, 0, DT_SHORT);
			for (int i = 0; i < vctUI.length; i++) {
				vctUI[i] = new Vector();
			}
			// The stored count is of parts, and each part needs two ints, so the array length is
			// doubled before loadData reads exactly that many.
			nDrawPos = new int[in.readShort() << 1];
			nDrawPos = (int[]) loadData(in, nDrawPos.length, DT_INT);
			nSize = in.readShort();
			nFramePos = new int[nSize][];
			for (int i = 0; i < nSize; i++) {
				nFramePos[i] = (int[]) loadData(in, 0, DT_INT);
			}
			// The map-object count is an unsigned byte; adding 256 maps a stored 0 to 256 and a
			// stored 0xFF (read as -1) to 255.
			nSize = in.readByte();
			if (nSize <= 0) {
				nSize += 256;
			}
			nObjSpeed = new int[nSize];
			nObjPos = new short[nSize][][];
			for (int i = 0; i < nSize; i++) {
				nObjSpeed[i] = in.readInt();
				short ns = in.readByte();
				nObjPos[i] = new short[ns][];
				for (int j = 0; j < ns; j++) {
					nObjPos[i][j] = (short[]) loadData(in, 0, DT_SHORT);
				}
			}
			// The optional device block carries an ID, screen size and a key remap table of nc
			// pairs, hence nc << 1 bytes.
			if (bDevice) {
				decID = in.readByte();
				decWidth = in.readShort();
				decHeight = in.readShort();
				byte nc = in.readByte();
				if (nc > 0) {
					keyTable = (byte[]) loadData(in, nc << 1, DT_BYTE);
				}
			}
			in.close();

			// Whatever the header said, layout continues with a 320 by 240 screen.
			decWidth = 320;
			decHeight = 240;
			// UI set 0 is loaded with its images into uiImg, then dataset 0 is read into a local
			// vector that is not kept; only after that is the game thread started, so any
			// exception earlier leaves the thread unstarted.
			resLoadUI(0, uiImg, true);
			Vector data = new Vector();
			resLoadData(0, data);
			thread = new Thread(this);
			thread.start();
		} catch (Exception e) {
		}
	}

	/**
	 * 释放地图对象
	 */
	void freeMap(Games v) {
		// Only decrements the old map's image counts (flag 0); the actual unloading happens at the
		// next resetDib call that sweeps with bit 2 set.
		v.drawObjs.removeAllElements();
		v.npcs.removeAllElements();
		resetDib(v.dibInfo, 0);
		v.dibInfo = null;
		v.strName = null;
		v.mapInfo = null;
		v.nMask = null;
		v.mapItem = null;
		v.strItemInfo = null;
		v.nItemInfo = null;
		v.nMapData = null;
	}

	// 释放换色图片
	void freeImg() {
		// These five images are recolored per map in resetDib, so each is dropped when unused to
		// force a reload with the palette for the next nMap.
		if (nImgCount[128] <= 0)
			drawImg[128] = null;
		if (nImgCount[134] <= 0)
			drawImg[134] = null;
		if (nImgCount[139] <= 0)
			drawImg[139] = null;
		if (nImgCount[141] <= 0)
			drawImg[141] = null;
		if (nImgCount[143] <= 0)
			drawImg[143] = null;
	}

	/**
	 * 地图加载以及数据的初始
	 * @return boolean
	 */
	boolean resLoadMap(int id, Games v, boolean bSet) {
		// nMap must be set before any images load, because resetDib chooses palettes from it.
		nMap = id;
		freeMap(v);
		freeImg();
		nLoadPecent = -1;
		// An id outside the map table returns false before anything is read; every other outcome
		// returns true, even when reading the map failed partway.
		if (nResPos[5] == null || id < 0 || id >= nResPos[5].length)
			return false;
		String strMap = "/resmap" + id + ".bin";
		// The loading screen is shown only after the logo phase; TipsNum selects the tip paint
		// will show.
		if (nStatus >= STStart) {
			TipsNum = (byte) game.getRand(Tips.length);
			nLoadPecent = 10;
			update();
		}
		try {
			InputStream inData = DeviceManager.device.getResourceAsStream(strMap);
			DataInputStream in = new DataInputStream(inData);
			try {
				v.strName = in.readUTF();
				v.dibInfo = (short[]) loadData(in, 0, DT_SHORT);
				String[] strInfo = (String[]) loadData(in, 0, DT_STRING);
				int[] nInfo = (int[]) loadData(in, 0, DT_INT);
				// Stream layout in order: name, image id list, base item strings and ints, 12
				// bytes of map info, 5 mask ints, nc item pairs, two object-item byte lists, nc
				// extra item records, then a width by height grid of ints; resLoadTri skips the
				// same layout.
				v.mapInfo = new byte[12];
				in.read(v.mapInfo);
				v.nMask = (int[]) loadData(in, 5, DT_INT);
				short nc = in.readShort();
				if (nc > 0) {
					v.mapItem = (short[]) loadData(in, nc * 2, DT_SHORT);
				}
				for (int m = 0; m < 2; m++) {
					short nc1 = in.readShort();
					v.nObjItem[m] = new short[nc1];
					for (int i = 0; i < nc1; i++) {
						// Object items are stored as bytes and widened to unsigned, so 0xC8
						// becomes 200 rather than -56.
						v.nObjItem[m][i] = (short) in.readByte();
						if (v.nObjItem[m][i] < 0)
							v.nObjItem[m][i] += 256;
					}
				}
				nc = in.readShort();
				// Slot 0 of the item tables reuses the strings and ints read near the top of the
				// file, so there is one more slot than the stored count.
				v.strItemInfo = new String[nc + 1][];
				v.nItemInfo = new int[nc + 1][];
				v.strItemInfo[0] = strInfo;
				v.nItemInfo[0] = nInfo;
				for (int i = 0; i < nc; i++) {
					v.strItemInfo[i + 1] = (String[]) loadData(in, 0, DT_STRING);
					v.nItemInfo[i + 1] = (int[]) loadData(in, 0, DT_INT);
				}
				byte mw = in.readByte();
				byte mh = in.readByte();
				v.nMapData = new int[mh][];
				for (int i = 0; i < mh; i++) {
					v.nMapData[i] = (int[]) loadData(in, mw, DT_INT);
				}
				// Derived sizes from map info and grid size; for example mapInfo[6] = 2,
				// mapInfo[9] = 1, mw = 20, mh = 15 gives nWorkData[8] = 2*20 + 1*15 = 55.
				v.nWorkData[8] = (short) (v.mapInfo[6] * mw + v.mapInfo[9] * mh);
				v.nWorkData[9] = (short) (v.mapInfo[8] * mh + v.mapInfo[7] * mw);
				v.nWorkData[10] = mw;
				v.nWorkData[11] = mh;
			} catch (Exception e) {
			}
			in.close();
			// Shared UI sets and datasets are loaded if empty, then the new map's images gain
			// references and, when bSet, are loaded with their palettes.
			Fin_LoadData();
			resetDib(v.dibInfo, bSet ? 3 : 1);
			// Completing the bar at 100 and redrawing before clearing it gives the loading screen
			// a final full frame.
			if (nLoadPecent != -1) {
				nLoadPecent = 100;
				update();
				nLoadPecent = -1;
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Reads one typed array; nc at or below zero means the element count is a leading short, so a
	 * stored count of 0 yields null, matching writeData's null encoding.
	 */
	protected Object loadData(DataInputStream in, int nc, int nClass) throws Exception {
		Object o = null;
		if (nc <= 0)
			nc = in.readShort();
		if (nc > 0) {
			switch (nClass) {
			case DT_STRING: {
				String[] str = new String[nc];
				for (int i = 0; i < nc; i++)
					str[i] = in.readUTF();
				o = str;
				break;
			}
			case DT_INT: {
				int[] data = new int[nc];
				for (int i = 0; i < nc; i++)
					data[i] = in.readInt();
				o = data;
				break;
			}
			case DT_SHORT: {
				short[] data = new short[nc];
				for (int i = 0; i < nc; i++)
					data[i] = in.readShort();
				o = data;
				break;
			}
			case DT_BYTE: {
				byte[] data = new byte[nc];
				in.read(data);
				o = data;
				break;
			}
			}
		}
		return o;
	}

	/**
	 * Writes a short element count then the elements, the exact shape loadData reads with nc = 0;
	 * null becomes a single 0 count.
	 */
	protected void writeData(DataOutputStream out, Object obj, int nClass) throws Exception {
		if (obj == null) {
			out.writeShort(0);
			return;
		}
		switch (nClass) {
		case DT_STRING: {
			String[] str = (String[]) obj;
			out.writeShort(str.length);
			for (int i = 0; i < str.length; i++)
				out.writeUTF(str[i]);
			break;
		}
		case DT_INT: {
			int[] data = (int[]) obj;
			out.writeShort(data.length);
			for (int i = 0; i < data.length; i++)
				out.writeInt(data[i]);
			break;
		}
		case DT_SHORT: {
			short[] data = (short[]) obj;
			out.writeShort(data.length);
			for (int i = 0; i < data.length; i++)
				out.writeShort(data[i]);
			break;
		}
		case DT_BYTE: {
			byte[] data = (byte[]) obj;
			out.writeShort(data.length);
			out.write(data);
			break;
		}
		}
	}

	/**
	 * 读写数据集中某行某列的值
	 */
	int vecGetSetData(Vector v, int iRow, int iCol, int nValue, String[] strValue, boolean bSet) {
		int i = iRow * 2 + 2;
		if (i + 1 >= v.size())
			return 0;
		int[] nFmt = (int[]) v.elementAt(1);
		if (iCol >= nFmt.length)
			return 0;
		int id = nFmt[iCol];
		int iPos = (id >> 8) & 0xff;
		int iOff = (id >> 16) & 0xff;
		int iBit = (id >> 24) & 0xff;
		if ((id & 0xff) == DT_STRING) {
			if (strValue != null) {
				if (bSet)
					((String[]) v.elementAt(i))[iPos] = strValue[0];
				else
					strValue[0] = ((String[]) v.elementAt(i))[iPos];
			}
		} else {
			int[] dt = (int[]) v.elementAt(i + 1);
			if (!bSet) {
				int nv = dt[iPos] >> iOff;
				// A bit width of 32 or more means the whole int, so no mask is applied.
				if (iBit < 32)
					nv &= (1 << iBit) - 1;
				return nv;
			}
			if (iBit >= 32) {
				dt[iPos] = nValue;
			} else {
				int nMask = (1 << iBit) - 1;
				dt[iPos] &= ~(nMask << iOff);
				dt[iPos] |= (nValue & nMask) << iOff;
			}
		}
		return 0;
	}

	/**
	 * 图片引用计数及加载、释放
	 */
	void resetDib(short[] ni, int iFlag) {
		if (ni != null) {
			for (int i = 0; i < ni.length; i++) {
				int id = ni[i];
				if (id >= 0 && id < drawImg.length) {
					if ((iFlag & 1) != 0)
						nImgCount[id]++;
					else
						nImgCount[id]--;
				}
			}
		}
		if ((iFlag & 2) == 0)
			return;
		int nCount = 0;
		for (int i = 0; i < nImgCount.length; i++) {
			if (nImgCount[i] <= 0)
				drawImg[i] = null;
			else if (drawImg[i] == null)
				nCount++;
		}
		if (nCount <= 0)
			return;
		// Starts the bar at 10 only if no load is already showing progress.
		if (nStatus >= STStart && nLoadPecent <= 0 && bDrawLoad) {
			nLoadPecent = 10;
			update();
		}
		int nc = 0;
		byte nStartPecent = nLoadPecent;
		try {
			// The remaining share of the bar is spread over the images to load: start 10, three
			// images, bar goes 40, 70, 100.
			int nSavePecent = 100 - nStartPecent;
			InputStream inData = DeviceManager.device.getResourceAsStream(strImg);
			DataInputStream in = new DataInputStream(inData);
			// The stream is read strictly forward from the first image offset; each entry is a
			// short length followed by that many bytes, and entries not needed are skipped by the
			// distance to the next offset.
			in.skipBytes(nResPos[3][0]);
			for (int i = 0; i < nImgCount.length; i++) {
				if (nImgCount[i] > 0 && drawImg[i] == null) {
					short nb = in.readShort();
					byte[] data = new byte[nb];
					in.read(data);
					// 按地图替换调色板
					int pal = -1;
					// Only the five recolorable images get a palette; the value picked is a blob
					// index in resFiles, chosen by the current map id, and -1 keeps the stored
					// palette.
					switch (i) {
					case 128:
						if (nMap == 17 || nMap == 18 || nMap == 23)
							pal = 6;
						else if (nMap == 32 || nMap == 33)
							pal = 5;
						else if (nMap == 13 || nMap == 16 || nMap == 20 || nMap == 21 || nMap == 31 || nMap == 38)
							pal = 7;
						break;
					case 134:
						if (nMap == 11 || nMap == 12)
							pal = 2;
						else if (nMap == 6 || nMap == 20)
							pal = 4;
						else if (nMap == 15)
							pal = 1;
						else if (nMap == 16)
							pal = 0;
						else if (nMap == 17 || nMap == 21 || nMap == 22)
							pal = 3;
						break;
					case 139:
						if (nMap == 6 || nMap == 9 || nMap == 11 || nMap == 12 || nMap == 19)
							pal = 10;
						else if (nMap == 15 || nMap == 20)
							pal = 11;
						else if (nMap == 32 || nMap == 33 || nMap == 34)
							pal = 8;
						else if (nMap == 8)
							pal = 9;
						else if (nMap == 18)
							pal = 12;
						break;
					case 141:
						if (nMap == 32 || nMap == 33)
							pal = 13;
						else if (nMap == 8)
							pal = 14;
						else if (nMap == 11 || nMap == 19)
							pal = 15;
						else if (nMap == 18)
							pal = 16;
						else if (nMap == 15 || nMap == 20)
							pal = 17;
						break;
					case 143:
						if (nMap == 6 || nMap == 9 || nMap == 12)
							pal = 19;
						else if (nMap == 34)
							pal = 18;
						break;
					}
					if (pal >= 0)
						changeColor(data, resLoadRes(pal));
					drawImg[i] = Image.createImage(data, 0, nb);
					// Some image slots are rebuilt with a fixed alpha for every non-key pixel: 80
					// or 160 out of 255.
					switch (i) {
					case 156:
					case 169:
					case 170:
					case 171:
						drawImg[i] = Fin_LightArray(drawImg[i], 80);
						break;
					case 157:
					case 167:
						drawImg[i] = Fin_LightArray(drawImg[i], 160);
						break;
					}
					nc++;
					if (nStatus >= STStart && bDrawLoad) {
						nLoadPecent = (byte) (100 - nSavePecent + nSavePecent * nc / nCount);
						update();
					}
				} else if (i + 1 < nImgCount.length) {
					in.skipBytes(nResPos[3][i + 1] - nResPos[3][i]);
				}
			}
			// When BIsLoading is set the bar is left for the caller; nLoadPecent is cleared to -1
			// either way.
			if (nLoadPecent >= 0 && bDrawLoad && !BIsLoading) {
				nLoadPecent = -1;
				update();
			}
			nLoadPecent = -1;
			in.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 读取资源文件的字节数据
	 * @return byte[] 返回数组数据；失败null
	 */
	public byte[] readRes_Bytes(String resName, int skip, int len) {
		byte[] data = null;
		DataInputStream dis = null;
		try {
			InputStream inData = DeviceManager.device.getResourceAsStream(resName);
			dis = new DataInputStream(inData);
			if (dis == null) {
				System.out.println("readRes_Bytes error:" + resName);
				return null;
			}
			dis.skip(skip);
			if (len <= 0)
				len = dis.available();
			if (Runtime.getRuntime().freeMemory() >= len + 10240) {
				data = new byte[len];
				dis.read(data, 0, len);
			}
		} catch (Exception e) {
			System.out.println("readRes_Bytes error==>" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (dis != null)
					dis.close();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	// 替换PNG数据中PLTE块的调色板
	private static void changeColor(byte[] imageData, byte[] palData) {
		int i = 0;
		int j = 0;
		int dataSize = imageData.length;
		for (; j < dataSize; j++) {
			if (imageData[j] == 80 && imageData[j + 1] == 76 && imageData[j + 2] == 84 && imageData[j + 3] == 69) {
				i = j;
				break;
			}
		}
		if (i != 0) {
			j = (imageData[i - 4] & 0xff) << 24 | (imageData[i - 3] & 0xff) << 16 | (imageData[i - 2] & 0xff) << 8
					| (imageData[i - 1] & 0xff) + 4;
			for (int k = 0; k < j; k++) {
				imageData[i + 4 + k] = palData[k];
			}
		}
	}

	/**
	 * Element 0 of a UI vector is its image id list; with flags 0 the references are only
	 * released, with 2 the sweep also unloads images that fall to zero.
	 */
	void freeUI(Vector vec, int flags) {
		if (vec.size() > 0) {
			short[] uiValue = (short[]) vec.elementAt(0);

			resetDib(uiValue, flags);
		}
		vec.removeAllElements();
	}

	/**
	 * 加载UI界面列表中的资源字段内容
	 * @return boolean 成功/失败返回
	 */
	boolean resLoadUI(int id, Vector vec, boolean bSet) {
		freeUI(vec, 0);
		short[] ni = null;
		try {
			InputStream inData = DeviceManager.device.getResourceAsStream(strUIResource);
			DataInputStream in = new DataInputStream(inData);
			try {
				in.skip(nResPos[4][id]);
				ni = (short[]) loadData(in, 0, DT_SHORT);
				short[] data = (short[]) loadData(in, 0, DT_SHORT);
				vec.addElement(ni);
				vec.addElement(data);
			} catch (Exception e) {
			}
			// Each UI load nudges a visible progress bar by 5, never past 100.
			if (nStatus >= STStart && bDrawLoad && nLoadPecent + 5 < 100) {
				nLoadPecent += 5;
				update();
			}
			in.close();
			resetDib(ni, bSet ? 3 : 1);
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Returns the short-length-prefixed blob at nResPos[2][id] from resFiles, or null if it could
	 * not be read; resetDib uses it for palettes.
	 */
	byte[] resLoadRes(int id) {
		byte[] data = null;
		try {
			InputStream inData = DeviceManager.device.getResourceAsStream(strFiles);
			DataInputStream in = new DataInputStream(inData);
			try {
				in.skip(nResPos[2][id]);
				short nSize = in.readShort();
				data = new byte[nSize];
				in.read(data);
			} catch (Exception e) {
			}
			in.close();
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * 资源加载器,用来加载数据集列表
	 * @return boolean
	 */
	boolean resLoadData(int id, Vector data) {
		data.removeAllElements();
		try {
			InputStream inData = DeviceManager.device.getResourceAsStream(strDataSets);
			DataInputStream in = new DataInputStream(inData);
			try {
				in.skip(nResPos[1][id]);
				short nCols = in.readShort();
				short nRows = in.readShort();
				String[] strLabel = (String[]) loadData(in, nCols, DT_STRING);
				int[] nFormat = (int[]) loadData(in, nCols, DT_INT);
				data.addElement(strLabel);
				data.addElement(nFormat);
				short nRowStr = in.readShort();
				short nRowInt = in.readShort();
				for (int i = 0; i < nRows; i++) {
					String[] str = new String[nRowStr];
					for (int j = 0; j < nRowStr; j++)
						str[j] = in.readUTF();
					data.addElement(str);
					int[] nData = new int[nRowInt];
					for (int j = 0; j < nRowInt; j++)
						nData[j] = in.readInt();
					data.addElement(nData);
				}
			} catch (Exception e) {
			}
			in.close();
		} catch (Exception e) {
		}
		return true;
	}

	public void run() {
		// Logo phase: the counter runs from 5 with a 500 ms sleep on each of four passes, about
		// two seconds, then loads the menu frame UI and switches to a black STStart cover.
		bLoadShow = false;
		nTimer = 5;
		while (nTimer > 0) {
			nTimer--;
			if (nTimer <= 0) {
				resLoadUI(2, uiMenu, false);
				nStatus = STStart;
				startCover = 1;
				break;
			}
			sleep(500);
			update();
		}
		infun = null;
		bLoadShow = true;
		// uiImg is only reference-counted here and uiStartMenuA is loaded with images, before the
		// first state MMusic is entered.
		resLoadUI(1, uiImg, false);
		resLoadUI(4, uiStartMenuA, true);
		nStatus = MMusic;
		try {
			long t1 = System.currentTimeMillis();
			// Main loop, paced to about 50 ms per pass; while bSleepThread is set the loop idles
			// instead of dispatching on nStatus.
			while (!bStopThread) {
				if (!bSleepThread) {
					int np = getPointer(0);
					switch (nStatus) {
					case MMusic: {
						// First pass: creates the game, blocks in runLoop for the four-way sound
						// choice (which sets nStatus to STMenu on confirm), loads settings, and
						// applies the choice: 0-2 are volume levels, anything else turns sound
						// off.
						game = new Games(this, nResPos[5] == null ? 0 : nResPos[5].length);
						runLoop(4, STMenu, true);
						Rms = new RMSMg(game);
						Rms.Fin_init();
						Rms.loadSetting();
						Rms = null;
						if (nOffset == 0) {
							bSound = true;
							soundLevel = 0;
							playSound(0, -1);
						} else if (nOffset == 1) {
							bSound = true;
							soundLevel = 1;
							playSound(0, -1);
						} else if (nOffset == 2) {
							bSound = true;
							soundLevel = 2;
							playSound(0, -1);
						} else {
							bSound = false;
						}
						savedSoundLevel = nOffset;
						System.gc();
						startCover = 0;
						// Help and about texts are wrapped once to the screen width, and the
						// source strings are released.
						strHelp = splitString(strGameData[IDS_HELP], decWidth - 20, false, 0, true);
						strAbout = splitString("【关于】\n客服电话：555-0100\nEMAIL：support@studio.example\n开发商：SAMPLESTUDIO公司", decWidth - 20, false, 0, true);
						strGameData[IDS_HELP] = null;
						strGameData[IDS_ABOUT] = null;
						break;
					}
					case STMenu: {
						// Blocks in getMenu until an item is chosen, then runs it; the menu text
						// comes from string table 0 when CatMID.MoreGame is set, otherwise 31.
						doSelect(getMenu(splitString(strGameData[CatMID.MoreGame ? 0 : 31], '\n'), 3, -1, decHeight - nLineH * 3 - 10, false, false), 0);
						clearKey();
						clearPointer();
						break;
					}
					case STRun: {
						int nk = getKey();
						//引导的效果说明
						if (game.player.SkillGuide) {
							if (game.player.SkillGuideTime == 15)
								nk = KEY_NUM8;
							else if (game.player.SkillGuideTime == 30)
								nk = KEY_SOFTKEY1;
							else if (game.player.SkillGuideTime == 45)
								nk = KEY_NUM6;
							else if (game.player.SkillGuideTime == 60)
								nk = KEY_SOFTKEY1;
							else if (game.player.SkillGuideTime == 75)
								nk = KEY_NUM8;
							else if (game.player.SkillGuideTime == 90)
								nk = KEY_SOFTKEY1;
							else if (game.player.SkillGuideTime == 105)
								nk = KEY_NUM6;
							else if (game.player.SkillGuideTime == 120)
								nk = KEY_SOFTKEY1;
							else if (game.player.SkillGuideTime == 135)
								nk = KEY_SOFTKEY2;
							else if (game.player.SkillGuideTime == 150)
								nk = KEY_SOFTKEY2;
							else if (game.player.SkillGuideTime == 165) {
								nk = KEY_SOFTKEY2;
								game.player.SkillGuide = false;
							} else
								nk = 0;
							game.player.SkillGuideTime++;
						}
						//称号功能说明
						if (game.player.TitleGuide) {
							if (game.player.TitleGuideTime == 15)
								nk = KEY_NUM8;
							else if (game.player.TitleGuideTime == 30)
								nk = KEY_NUM8;
							else if (game.player.TitleGuideTime == 45)
								nk = KEY_NUM6;
							else if (game.player.TitleGuideTime == 60)
								nk = KEY_SOFTKEY1;
							else if (game.player.TitleGuideTime == 75)
								nk = KEY_SOFTKEY1;
							else if (game.player.TitleGuideTime == 90)
								nk = KEY_SOFTKEY2;
							else if (game.player.TitleGuideTime == 105) {
								nk = KEY_SOFTKEY2;
								game.player.TitleGuide = false;
							} else
								nk = 0;
							game.player.TitleGuideTime++;
						}
						//乘骑功能说明
						if (game.player.FMGuide) {
							if (game.player.FMGuideTime == 15)
								nk = KEY_NUM6;
							else if (game.player.FMGuideTime == 30)
								nk = KEY_SOFTKEY1;
							else if (game.player.FMGuideTime == 45)
								nk = KEY_SOFTKEY1;
							else if (game.player.FMGuideTime == 60)
								nk = KEY_SOFTKEY1;
							else if (game.player.FMGuideTime == 75)
								nk = KEY_SOFTKEY1;
							else if (game.player.FMGuideTime == 90)
								nk = KEY_SOFTKEY1;
							else if (game.player.FMGuideTime == 105)
								nk = KEY_SOFTKEY2;
							else if (game.player.FMGuideTime == 120)
								nk = KEY_SOFTKEY2;
							else if (game.player.FMGuideTime == 135) {
								nk = KEY_SOFTKEY2;
								game.player.FMGuide = false;
							} else
								nk = 0;
							game.player.FMGuideTime++;
						}
						// A true result from game.run returns to the start menu and reloads its UI
						// sets with images.
						if (game.run(nk, np)) {
							nStatus = STMenu;
							resLoadUI(4, uiStartMenuA, false);
							resLoadUI(1, uiImg, true);
							break;
						}
						if (nk != 0 && !game.isMenuHide()) {
							switch (nk) {
							// With no menu showing, a soft key opens game status 14 (left) or 13
							// (right) and pauses the play timer, except on TollGate 39 or when the
							// key is no longer held.
							case KEY_MENU:
							case KEY_SOFTKEY1:
								if (nKey != 0 && game.TollGate != 39) {
									game.getSetStatus(0, 14, true);
									game.nother.removeAllElements();
									game.nother.trimToSize();
									nSaveStatus = 4;
									game.player.GetsetGameTimer(true);
								}
								clearKey();
								clearPointer();
								break;
							case KEY_SOFTKEY2:
								if (nKey != 0 && game.TollGate != 39) {
									NpcSMS.returnStatus = 1;
									game.getSetStatus(0, 13, true);
									game.nother.removeAllElements();
									game.nother.trimToSize();
									nSaveStatus = 4;
									game.player.GetsetGameTimer(true);
								}
								clearKey();
								clearPointer();
								break;
							}
						}
						break;
					}
					case STPause:
						sleep(50);
						update();
						break;
					case STStart2: {
						game = new Games(this, nResPos[5] == null ? 0 : nResPos[5].length);
						doSelect(0, 0);
						break;
					}
					}
				} else {
					sleep(50);
				}
				// Sleeps only the remainder of 50 ms: a pass that took 30 ms sleeps 20.
				long t2 = System.currentTimeMillis();
				if (t2 - t1 < 50) {
					Thread.sleep(50 - (t2 - t1));
				}

				t1 = System.currentTimeMillis();
				nTimer++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Four independent probes built from string table 4: three try to load a named class and one
	 * compares a system property and the total memory against stored values. Any match shows an
	 * alert, opens ChannelInfo.wap_url, stops the loop and quits; a failed probe throws and is
	 * skipped.
	 */
	public void checkVersion() {

		try {
			Class.forName(getString(4, 11));
			Dialog.getInstance(game).alert(getString(4, 12), null, 2);
			CatMID.instance.platformRequest(ChannelInfo.wap_url);
			bStopThread = true;
			CatMID.quitApp();
		} catch (Exception e) {
		}

		try {
			Class.forName(getString(4, 15));
			Dialog.getInstance(game).alert(getString(4, 20), null, 2);
			CatMID.instance.platformRequest(ChannelInfo.wap_url);
			bStopThread = true;
			CatMID.quitApp();
		} catch (Exception e) {
		}
		try {
			String plat = System.getProperty(getString(4, 16));
			long total = Long.parseLong(getString(4, 19));
			if (plat.toLowerCase().equals(getString(4, 17)) || total == Runtime.getRuntime().totalMemory()) {
				Dialog.getInstance(game).alert(getString(4, 20), null, 2);
				CatMID.instance.platformRequest(ChannelInfo.wap_url);
				bStopThread = true;
				CatMID.quitApp();
			}
		} catch (Exception e) {
		}

		try {
			Class.forName(getString(4, 18));
			Dialog.getInstance(game).alert(getString(4, 20), null, 2);
			CatMID.instance.platformRequest(ChannelInfo.wap_url);
			bStopThread = true;
			CatMID.quitApp();
		} catch (Exception e) {
		}

	}

	/**
	 * Bounds are inclusive on all sides: rect is {x0, y0, x1, y1}.
	 */
	static boolean isInRect(int[] rect, int px, int py) {
		return (px < rect[0] || px > rect[2]) ? false : (py >= rect[1] && py <= rect[3]);
	}

	protected void clearPointer() {
		nPointX = nPointY = -1;
		nPoint = 0;
		if (dp != null)
			dp.clearPointer();
	}

	/**
	 * Turns taps on the small scroll arrows at the bottom center into a press and release of up or
	 * down, each only while scrolling that way is possible.
	 */
	void pointerMessage(int px, int py) {
		int cx = decWidth / 2;
		if (nOffset > 0) {
			int[] rect = {cx - 8, decHeight - 8, cx - 1, decHeight};
			if (isInRect(rect, px, py)) {
				keyPressed(KEY_UP_ARROW);
				keyReleased(KEY_UP_ARROW);
			}
		}
		if (nOffset + 1 < nMaxH) {
			int[] rect = {cx + 1, decHeight - 16, cx + 8, decHeight};
			if (isInRect(rect, px, py)) {
				keyPressed(KEY_DOWN_ARROW);
				keyReleased(KEY_DOWN_ARROW);
			}
		}
	}

	/**
	 * Records the touch for getPointer. In pause, a tap on the centered resume text sets KEY_STAR,
	 * and Fin_turnStatus resumes only for that key; any other tap just clears input.
	 */
	protected void pointerPressed(int x, int y) {
		if (dp != null)
			dp.releasekey = false;
		nPointX = (short) x;
		nPointY = (short) y;
		nPoint = 1;
		if (nStatus == STPause) {
			int ns = (decHeight - (nLineH * 2)) / 2;
			if (isInRect(new int[] {decWidth / 2 - font.stringWidth(getSubString(strGameData[IDS_INFO], 7)) / 2, ns, decWidth / 2 + font.stringWidth(getSubString(strGameData[IDS_INFO], 7)) / 2, nLineH * 2 + ns},
					nPointX, nPointY))
				nKey = KEY_STAR;
			Fin_turnStatus(nKey);
		}
	}

	protected void pointerReleased(int x, int y) {

		nPoint = 0;
		if (dp != null)
			dp.pointerReleased();
	}

	protected void pointerDragged(int x, int y) {
		if (nPoint > 0) {
			nPointX = (short) x;
			nPointY = (short) y;
		}
	}

	/**
	 * Returns the last touch as (x << 16) | y, or 0 when none; x = 100, y = 50 gives 6553650. The
	 * bottom-left corner zone (tem pixels wide) becomes SOFTKEY1 and returns 0. The bottom-right
	 * zone becomes SOFTKEY2 but still returns the position; outside the start menu and music
	 * choice, the soft keys fire during play only on TollGate 36 or while a dialog shows. The
	 * point is cleared after reading unless the finger is still down.
	 */
	protected int getPointer(int type) {
		int tem = type == 1 ? 60 : 40;
		if (nPointX < 0)
			return 0;

		int[] rect = new int[4];
		rect[1] = decHeight - tem / 2 - 5;
		rect[2] = tem;
		rect[3] = decHeight;
		if (isInRect(rect, nPointX, nPointY)) {
			if (nStatus != STMenu && nStatus != MMusic && (game.TollGate == 36 || Dialog.strInfo != null || nStatus != STRun)) {
				keyPressed(KEY_SOFTKEY1);
				clearPointer();
			}
			return 0;
		}

		rect[0] = decWidth - tem / 2 - 5;
		rect[1] = decHeight - tem;
		rect[2] = decWidth;
		rect[3] = decHeight;
		if (isInRect(rect, nPointX, nPointY)) {
			if (nStatus != STMenu && nStatus != MMusic && (game.TollGate == 36 || Dialog.strInfo != null || nStatus != STRun)) {
				keyPressed(KEY_SOFTKEY2);
			} else
				return 0;
		}
		int pos = (nPointX << 16) | nPointY;
		if (nPoint <= 0) {
			clearPointer();
		}
		return pos;
	}

	protected void clearKey() {
		nStop = nKey = nPressed = nReleased = 0;
	}

	/**
	 * Returns the held key on every poll. After keyReleased sets nStop, the next poll still
	 * returns the key once, then clears it and sets nReleased to 16, so a short tap is delivered
	 * exactly once.
	 */
	protected int getKey() {
		int nv = 0;
		if (nReleased > 0)
			nReleased--;
		if (nPressed > 0) {

			nPressed--;

		} else if (nKey != 0) {

			nv = nKey;
			if (nPressed < 0) {
				nPressed = 0;
			}
		}
		if (nStop != 0) {
			nStop = nKey = nPressed = 0;
			nReleased = 16;
		}
		return nv;
	}

	/**
	 * 清除按键信息
	 */
	protected void keyReleased(int nCode) {
		// Marks the key for clearing at the next getKey; nReleased starts at 8 unless a count is
		// already running.
		if (nKey != 0) {
			nStop =  -1;
			if (nReleased <= 0)
				nReleased = 8;
		}
	}

	protected void keyPressed(int nCode) {
		if (keyTable != null) {
			for (int i = 0; i < keyTable.length; i += 2) {
				if (nCode == keyTable[i]) {
					nCode = keyTable[i + 1];
					break;
				}
			}
		}
		// State is reset only when the code changes, so auto-repeated presses of the same key do
		// not restart it.
		if (nKey != nCode) {
			if (nKey == 0 && nReleased <= 0) {
				nPressed =  -1;
			} else {
				nPressed = 0;
			}
			nKey = nCode;
			nStop = 0;
		}
		// While paused, any key press resumes play.
		if (nStatus == STPause) {
			nKey = KEY_STAR;
			Fin_turnStatus(nKey);
		}
	}

	/**
	 * 重载hideNotify(),菜单等出现时调用.
	 */
	protected void hideNotify() {
		if (!sms_canvas) {
			if (game != null && game.player != null) {
				game.player.GetsetGameTimer(true);
			}
			playSound(-1, 0); // 关闭声音
			if (nStatus != STPause) {
				nSaveMainStatus = nStatus;
			}
			nStatus = STPause;
			bSleepThread = true;
		}
	}

	/**
	 * 唤醒线程
	 */
	protected void showNotify() {
		// Wakes the thread and forces a full game redraw; the pause state itself ends only on a
		// key or tap through Fin_turnStatus.
		bSleepThread = false;
		sms_canvas = false;
		if (game != null)
			game.bUpdate = 0x7f;
	}

	/**
	 * Returns the screen position of part npic of a frame: the 10-bit offsets are biased by 512,
	 * so fields 520 and 500 at (px, py) give (px + 8, py - 12). Without data, the frame list of UI
	 * vector v is used; null when there is none or npic is out of range.
	 */
	short[] Fin_getFrame(short[] data, Vector v, int px, int py, int nFrame, int npic) {
		int[] nImg = null;
		if (data == null) {
			if (v.size() < 2)
				return null;
			data = (short[]) v.elementAt(1);
		}
		nImg = nFramePos[data[nFrame % data.length]];
		if (nImg.length <= 0)
			return null;
		if (npic > nImg.length - 1)
			return null;
		int ox = ((nImg[npic] >> 10) & 0x3ff) - 512;
		int oy = (nImg[npic] & 0x3ff) - 512;
		return new short[] {(short) (ox + px), (short) (oy + py)};
	}

	/**
	 * 取该帧大小
	 * @return short[] 宽高短型整数数据
	 */
	short[] Fin_getFrameWH(short[] data, Vector v, int ox, int oy, int nFrame, int npic) {

		int[] nImg = null;
		short[] temp = new short[4];
		if (data == null) {
			if (v.size() < 2)
				return null;
			data = (short[]) v.elementAt(1);
		}
		nImg = nFramePos[data[nFrame % data.length]];
		if (nImg.length <= 0)
			return null;
		if (npic > nImg.length - 1)
			return null;
		// Each matching non-negative part overwrites temp, so the size returned is that of the
		// last such part.
		for (int i = 0; i < nImg.length; i++) {
			if (npic < 0 || i == npic) {
				if (nImg[i] < 0)
					continue;
				int id = (nImg[i] >> 20) & 0x7ff;
				int px = ((nImg[i] >> 10) & 0x3ff) - 512;
				int py = (nImg[i] & 0x3ff) - 512;
				getItemRect(ox + px, oy + py, id, temp);
			}
		}
		return new short[] {(short) (temp[2] - temp[0]), (short) (temp[3] - temp[1])};

	}

	/**
	 * 透明处理
	 * @return Image 处理后的图片
	 */
	private Image Fin_LightArray(Image img, int argb) {
		int w = img.getWidth();
		int h = img.getHeight();

		//对单张图透明化处理
		int[] testarray = new int[w * h];
		try {
			img.getRGB(testarray, 0, w, 0, 0, w, h);
			if (argb == -1) {
				if (ntestAlp == 0)
					ntestAlp = testarray[0];
				if (ntestRGB == 0)
					ntestRGB = testarray[1];
				argb = 0xff;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (int i = 0; i < testarray.length; i++) {
			if (testarray[i] == ntestRGB || testarray[i] == ntestAlp) {
				testarray[i] = ntestAlp;
			} else {
				testarray[i] = (testarray[i] & 0x00FFFFFF) | (argb << 24);
			}
		}
		return Image.createRGBImage(testarray, w, h, true);
	}

	/**
	 * The first len pixels act as a legend: their colors are collected and the pixels blanked,
	 * then every later pixel matching legend color j gets alpha[j]; alpha needs at least len
	 * entries.
	 */
	private Image Fin_BatLightArray(Image img, int len, int[] alpha) {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] testarray = null, nColor = null;
		try {
			testarray = new int[w * h];
			img.getRGB(testarray, 0, w, 0, 0, w, h);
			nColor = new int[len];
			for (int i = 0; i < nColor.length; i++) {
				nColor[i] = testarray[i];
				testarray[i] = ntestAlp;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		for (int i = 0; i < testarray.length; i++) {
			if (testarray[i] == ntestRGB || testarray[i] == ntestAlp) {
				testarray[i] = ntestAlp;
			} else {
				for (int j = 0; j < nColor.length; j++) {
					if (testarray[i] == nColor[j]) {
						testarray[i] = (testarray[i] & 0x00FFFFFF) | (alpha[j] << 24);
						break;
					}
				}
			}
		}
		return Image.createRGBImage(testarray, w, h, true);
	}

	/**
	 * Redraws the game into an offscreen image and paints it back in gray using (3R + 6G + B) /
	 * 10, so R = 200, G = 100, B = 50 gives 125. Pure white pixels become transparent white; other
	 * pixels keep their alpha.
	 */
	public void Fin_GrayArray(Graphics g) {
		EffectBuffer = Image.createImage(decWidth, decHeight);
		gg = EffectBuffer.getGraphics();
		game.bUpdate |= 1;
		game.draw(gg);

		int w = EffectBuffer.getWidth();
		int h = EffectBuffer.getHeight();
		int[] testarray = new int[w * h];
		EffectBuffer.getRGB(testarray, 0, w, 0, 0, w, h);

		EffectBuffer = null;

		int alpha, gray, red, green, blue;
		for (int i = 0; i < testarray.length; i++) {
			alpha = ((testarray[i] & 0xff000000) >> 24);
			red = ((testarray[i] & 0x00ff0000) >> 16);
			green = ((testarray[i] & 0x0000ff00) >> 8);
			blue = (testarray[i] & 0x000000ff);
			gray = (red * 3 + green * 6 + blue) / 10;
			if ((testarray[i] & 0x00ffffff) == 0x00ffffff)
				testarray[i] = 0x00ffffff;
			else
				testarray[i] = (alpha << 24) | gray << 16 | gray << 8 | gray;

		}
		g.drawRGB(testarray, 0, decWidth, 0, 0, decWidth, decHeight, true);

	}

	/**
	 * Each character of str is drawn at the position of the matching part of the frame, so at most
	 * as many characters as the frame has parts. Glyph width comes from the part's draw entry, and
	 * the glyph frame is 12 when the part uses image 195, otherwise 7.
	 */
	void Fin_drawDigits(Graphics g, Vector v, int ox, int oy, int nFrame, String str, short[] nclip) {
		if (v.size() >= 2) {
			short[] data = (short[]) v.elementAt(1);
			int[] nImg1 = nFramePos[data[nFrame % data.length]];
			if (nImg1.length > 0) {
				for (int i = 0; i < nImg1.length && i < str.length(); i++) {
					int id = (nImg1[i] >> 20) & 0x7ff;
					int px = ((nImg1[i] >> 10) & 0x3ff) - 512;
					int py = (nImg1[i] & 0x3ff) - 512;
					id <<= 1;
					int iwx = (nDrawPos[id + 1] >> 12) & 0xfff;
					int npic = 7;
					if (((nDrawPos[id] >> 24) & 0xff) == 195)
						npic = 12;
					drawString(g, ox + px - str.length() * iwx / 2 - 7, oy + py, "" + str.charAt(i), false, nclip, npic, iwx);
				}
			}
		}
	}

	/**
	 * Each set loads only when empty, so calling this on every map load costs nothing after the
	 * first; Fin_freeData empties them again.
	 */
	protected void Fin_LoadData() {
		//读取数据信息
		if (uiSTStatus.size() == 0)
			resLoadUI(5, uiSTStatus, false);
		if (uiSTRole.size() == 0)
			resLoadUI(3, uiSTRole, false);
		if (uiNumValue.size() == 0)
			resLoadUI(7, uiNumValue, false);
		if (uiBigNumValue.size() == 0)
			resLoadUI(8, uiBigNumValue, false);

		if (nSkillData.size() == 0)
			resLoadData(0, nSkillData);

		if (nCharacterData.size() == 0)
			resLoadData(1, nCharacterData);

		if (nAttackData.size() == 0)
			resLoadData(2, nAttackData);

		if (nFurnishmentData.size() == 0)
			resLoadData(3, nFurnishmentData);

		if (nCompountData.size() == 0)
			resLoadData(4, nCompountData);

		if (nItemData.size() == 0)
			resLoadData(5, nItemData);

		if (nTaskData.size() == 0)
			resLoadData(6, nTaskData);
	}

	/**
	 * Releases the references of the UI sets, including both replacement slots, and drops the
	 * datasets so the next Fin_LoadData reloads them.
	 */
	protected void Fin_freeData() {
		freeUI(uiSTStatus, 0);
		freeUI(uiSTRole, 0);
		freeUI(uiNumValue, 0);
		freeUI(uiBigNumValue, 0);
		for (int i = 0; i < vctUI.length; i++) {
			freeUI(vctUI[i], 0);
		}
		nSkillData.removeAllElements();
		nCharacterData.removeAllElements();
		nAttackData.removeAllElements();
		nFurnishmentData.removeAllElements();
		nCompountData.removeAllElements();
		nItemData.removeAllElements();
		nTaskData.removeAllElements();
	}

	/**
	 * Key data sits in a frame's last entry with its top two bits 10, which makes (nData >> 30)
	 * equal -2; such an entry is returned whole, otherwise -1.
	 */
	public int getKeyFrameData(int nIdx) {
		int nData = nFramePos[nIdx][nFramePos[nIdx].length - 1];
		return (nData >> 30) == -2 ? nData : -1;
	}

	public int getArea(int nIdx) {
		return (nIdx >= 0 && nIdx < nArea.length) ? nArea[nIdx] : 0;
	}

	/**
	 * Loads the base set of the target slot if needed, then loads nIDNew into that slot but puts
	 * the base set's frame list back, so frames stay the same and only the images change. Progress
	 * display is off meanwhile.
	 */
	public boolean replaceUI(int nIDOld, int nIDNew) {
		if (nIDOld < 0 || nIDNew < 0)
			return false;
		bDrawLoad = false;
		byte idx;
		if (nIDNew < UI_HEAD_INDEX) {
			idx = 0;
			if (vctUI[idx].size() == 0)
				resLoadUI(UI_WEAPON_INDEX, vctUI[idx], false);
		} else {
			idx = 1;
			if (vctUI[idx].size() == 0)
				resLoadUI(UI_HEAD_INDEX, vctUI[idx], false);
		}
		// 保留原有帧数据,只替换图片
		short[] data = (short[]) vctUI[idx].elementAt(1);
		resLoadUI(nIDNew, vctUI[idx], true);
		vctUI[idx].setElementAt(data, 1);
		bDrawLoad = true;
		return true;
	}

	/**
	 * Draws digit-style text with glyph frames from uiSTRole: digits map to 0-9 and a few symbols
	 * to fixed ids; only ids 0-17 are drawn, other characters just advance by fontW. bLeft shifts
	 * the start left by half the width, so "12" with fontW 8 starts 8 pixels left.
	 */
	protected void drawString(Graphics g, int px, int py, String strV, boolean bLeft, short[] clip, int npic, int fontW) {
		int id;
		if (bLeft)
			px -= strV.length() * fontW / 2;
		for (int i = 0; i < strV.length(); i++) {
			char c = strV.charAt(i);
			id = c - '0';
			switch (c) {
			case '@':
				id = 10;
				break;
			case '/':
				id = 11;
				break;
			case '$':
				id = 18;
				break;
			case '*':
				id = 12;
				break;
			case '-':
				id = 11;
				break;
			case '+':
				id = 12;
				break;
			case '%':
				id = 10;
			}
			if (id >= 0 && id <= 17) {
				drawUI(g, uiSTRole, px, py, npic, id, clip);
				px += fontW;
			} else {
				px += fontW;
			}

		}
	}

	/**
	 * Draws all parts of a frame, or only part npic when it is 0 or more. Entries with the top two
	 * bits set redirect to a frame of a replacement UI set (loaded on first use), and arms points
	 * drawImg at that set's first image instead of the part's own; entries with only bit 31 set
	 * are skipped.
	 */
	void drawFrame(Graphics g, short[] data, int px, int py, int nFrame, int npic, short[] nClip) {
		int i = nFrame % data.length;

		int[] nImg1 = nFramePos[data[i]];
		for (int i1 = 0; i1 < nImg1.length; i1++) {
			if (npic >= 0 && i1 != npic)
				continue;
			if ((nImg1[i1] >> 31) != 0) {
				if ((nImg1[i1] >> 30) == -1) {
					int id = (nImg1[i1] >> 20) & 0x3ff;
					int ox = ((nImg1[i1] >> 10) & 0x3ff) - 512;
					int oy = (nImg1[i1] & 0x3ff) - 512;
					int nUIIdx = (nUIRplcmt[id] >> 8) & 0xff;
					int nFrmIdx = nUIRplcmt[id] & 0xff;
					byte idx = 0;
					if (nUIIdx == UI_WEAPON_INDEX) {
						idx = 0;
						if (vctUI[idx].size() == 0) {
							bDrawLoad = false;
							resLoadUI(nUIIdx, vctUI[idx], true);
							bDrawLoad = true;
						}
					} else if (nUIIdx == UI_HEAD_INDEX) {
						idx = 1;
						if (vctUI[idx].size() == 0) {
							bDrawLoad = false;
							resLoadUI(nUIIdx, vctUI[idx], true);
							bDrawLoad = true;
						}
					}
					arms = ((short[]) vctUI[idx].elementAt(0))[0];
					drawUI(g, vctUI[idx], px + ox, py + oy, nFrmIdx,  - 1, nClip);
					arms = 0;
				}
			} else {
				int id = (nImg1[i1] >> 20) & 0x7ff;
				int ox = ((nImg1[i1] >> 10) & 0x3ff) - 512;
				int oy = (nImg1[i1] & 0x3ff) - 512;
				drawImg(g, id, px + ox, py + oy, nClip, 0, decWidth, decHeight);
			}
		}
	}

	void drawUI(Graphics g, Vector v, int px, int py, int nFrame, int npic, short[] nClip) {
		if (v.size() >= 2) {
			short[] data = (short[]) v.elementAt(1);
			drawFrame(g, data, px, py, nFrame, npic, nClip);
		}
	}

	/**
	 * 画图片
	 * @param g 图形上下文, id 图样的ID px 图样绘在x方向的坐标, py 图样绘在y方向的坐标,clip 裁剪区域 nOffx width,height
	 */
	void drawImg(Graphics g, int id, int px, int py, short[] clip, int nOffx, int width, int height) {
		id <<= 1;
		Image img = null;
		if (arms > 0) {
			img = drawImg[arms];
		} else {
			img = drawImg[(nDrawPos[id] >> 24) & 0xff];
		}
		int ipx = ((nDrawPos[id] >> 12) & 0xfff) - 2048 + nOffx;
		int ipy = (nDrawPos[id] & 0xfff) - 2048;
		int nr = (nDrawPos[id + 1] >> 24) & 0xff;
		int iwx = (nDrawPos[id + 1] >> 12) & 0xfff;
		int iwy = nDrawPos[id + 1] & 0xfff;
		if (img == null)
			return;
		int dstX = px - (iwx >> 1);
		int dstY = py - (iwy >> 1);

		int cx = dstX;
		int cy = dstY;
		int wx = iwx + cx;
		int wy = iwy + cy;

		if (clip != null) {
			int left = (short) Math.max(cx, clip[0]);
			int right = (short) Math.min(wx, clip[2]);
			if (right <= left)
				return;
			int top = (short) Math.max(cy, clip[1]);
			int bottom = (short) Math.min(wy, clip[3]);
			if (bottom <= top)
				return;
			if (cx < clip[0])
				cx = clip[0];
			if (cy < clip[1])
				cy = clip[1];
			if (wx > clip[2])
				wx = clip[2];
			if (wy > clip[3])
				wy = clip[3];
		}
		if (wx <= cx || wy <= cy || cx >= width || cy >= height || wx <= 0 || wy <= 0) {
			return;
		}
		if (ipx < 0) {
			iwx += ipx;
			dstX -= ipx;
			ipx = 0;
		}
		if (ipy < 0) {
			iwy += ipy;
			dstY -= ipy;
			ipy = 0;
		}
		if (ipx + iwx > img.getWidth()) {
			iwx = img.getWidth() - ipx;
		}
		if (ipy + iwy > img.getHeight()) {
			iwy = img.getHeight() - ipy;
		}
		if (nr == 3 && iwx != iwy) {
			g.setClip((iwx - iwy) / 2 + cx, (iwy - iwx) / 2 + cy, iwy, iwx);
		} else if (nr == 1 && iwx != iwy) {
			g.setClip((iwx - iwy) / 2 + cx, (iwy - iwx) / 2 + cy, iwy, iwx);
		} else
			g.setClip(cx, cy, wx - cx, wy - cy);
		switch (nr) {
		case 0:
			g.drawRegion(img, ipx, ipy, iwx, iwy, Sprite.TRANS_NONE, dstX, dstY, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
			g.drawRegion(img, ipx, ipy, iwx, iwy, Sprite.TRANS_ROT270, dstX + (iwx - iwy) / 2, dstY + (iwy - iwx) / 2, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			g.drawRegion(img, ipx, ipy, iwx, iwy, Sprite.TRANS_ROT180, dstX, dstY, Graphics.TOP | Graphics.LEFT);
			break;
		case 3:
			g.drawRegion(img, ipx, ipy, iwx, iwy, Sprite.TRANS_ROT90, dstX + (iwx - iwy) / 2, dstY + (iwy - iwx) / 2, Graphics.TOP | Graphics.LEFT);
			break;
		case 4:
			g.drawRegion(img, ipx, ipy, iwx, iwy, Sprite.TRANS_MIRROR, dstX, dstY, Graphics.TOP | Graphics.LEFT);
			break;
		case 5:
			g.drawRegion(img, ipx, ipy, iwx, iwy, Sprite.TRANS_MIRROR_ROT180, dstX, dstY, Graphics.TOP | Graphics.LEFT);
			break;
		}

		g.setClip(0, 0, decWidth, decHeight);
	}

	/**
	 * Writes the screen rectangle {x0, y0, x1, y1} of a part centered at (ox, oy), using its size
	 * from nDrawPos.
	 */
	void getItemRect(int ox, int oy, int id, short[] clip) {
		id <<= 1;
		int iwx = (nDrawPos[id + 1] >> 12) & 0xfff;
		int iwy = nDrawPos[id + 1] & 0xfff;
		clip[0] = (short) (ox - (iwx >> 1));
		clip[1] = (short) (oy - (iwy >> 1));
		clip[2] = (short) (clip[0] + iwx);
		clip[3] = (short) (clip[1] + iwy);
	}

	void getItemRect(int ox, int oy, Vector v, int nt, short[] clip) {
		if (v.size() >= 2) {
			short[] data = (short[]) v.elementAt(1);
			getFrameRect(ox, oy, data[nt % data.length], clip,  - 1);
		}
	}

	/**
	 * Unions the rectangles of a frame's non-negative parts, or only part iPic, into clip; clip is
	 * left untouched when nothing matches.
	 */
	void getFrameRect(int ox, int oy, int id, short[] clip, int iPic) {
		int[] nImg = null;
		short[] temp = new short[4];
		boolean bSet = false;
		nImg = nFramePos[id];
		if (nImg.length <= 0)
			return;
		for (int i = 0; i < nImg.length; i++) {
			if (iPic >= 0 && i != iPic)
				continue;
			if (nImg[i] < 0)
				continue;
			int i1 = (nImg[i] >> 20) & 0x7ff;
			int px = ((nImg[i] >> 10) & 0x3ff) - 512;
			int py = (nImg[i] & 0x3ff) - 512;
			if (!bSet) {
				getItemRect(ox + px, oy + py, i1, clip);
				bSet = true;
			} else {
				getItemRect(ox + px, oy + py, i1, temp);
				if (clip[0] > temp[0])
					clip[0] = temp[0];
				if (clip[1] > temp[1])
					clip[1] = temp[1];
				if (clip[2] < temp[2])
					clip[2] = temp[2];
				if (clip[3] < temp[3])
					clip[3] = temp[3];
			}
		}
	}

	/**
	 * Writes the intersection of both rectangles into rectB and reports whether it is non-empty;
	 * rectB is changed even when the result is false.
	 */
	static boolean isUnionRect(short[] rectA, short[] rectB) {
		rectB[0] = (short) Math.max(rectA[0], rectB[0]);
		rectB[2] = (short) Math.min(rectA[2], rectB[2]);
		if (rectB[2] <= rectB[0])
			return false;
		rectB[1] = (short) Math.max(rectA[1], rectB[1]);
		rectB[3] = (short) Math.min(rectA[3], rectB[3]);
		return rectB[3] > rectB[1];
	}

	/**
	 * 格式化字符串
	 * @param strTxt,String[] arg [参数意义]
	 * @return String 格式化后的字符串
	 */
	String format(String strTxt, String[] arg) {
		String strTemp = "";
		char c;
		for (int i = 0; i < strTxt.length(); i++) {
			if ((c = strTxt.charAt(i)) == '%') {
				if ((c = strTxt.charAt(++i)) >= '0' && c <= '9') {
					int id = c - '0';
					if (id < arg.length) {
						if (arg[id] != null)
							strTemp += arg[id];
					}
				} else {
					strTemp += c;
				}
			} else {
				strTemp += c;
			}
		}
		return strTemp;
	}

	/**
	 * 图形界面刷新
	 */
	void update() {
		// serviceRepaints makes this block until paint has run, so callers can change state right
		// after and know the previous frame is on screen.
		repaint();
		serviceRepaints();
	}

	/**
	 * 线程睡眠
	 * @param nt：毫秒
	 */
	void sleep(int nt) {
		try {
			Thread.sleep(nt);
		} catch (Exception e) {
		}
	}

	/**
	 * subIndex below 0 returns the whole entry, otherwise that line of it; an id outside the table
	 * gives null.
	 */
	String getString(int id, int subIndex) {
		if (id >= 0 && id < strGameData.length)
			return subIndex < 0 ? strGameData[id] : getSubString(strGameData[id], subIndex);
		return null;
	}

	/**
	 * Returns the 0-based line id of a '\n'-separated string, or "" when there are fewer lines;
	 * ("a\nb\nc", 1) gives "b".
	 */
	String getSubString(String str, int id) {
		String strLeft;
		while (str.length() > 0) {
			int idd = str.indexOf('\n');
			if (idd < 0) {
				strLeft = str;
				str = "";
			} else {
				strLeft = str.substring(0, idd);
				str = str.substring(idd + 1);
			}
			if (id <= 0)
				return strLeft;
			id--;
		}
		return "";
	}

	/**
	 * str must hold at least one entry; fw, when given, receives each line's width.
	 */
	int getMaxWidth(String[] str, int[] fw) {
		if (str != null) {
			int nMax = font.stringWidth(str[0]);
			if (fw != null)
				fw[0] = nMax;
			for (int i = 1; i < str.length; i++) {
				int n = font.stringWidth(str[i]);
				if (fw != null)
					fw[i] = n;
				if (nMax < n)
					nMax = n;
			}
			return nMax;
		}
		return 0;
	}

	int getMaxWidth(String str) {
		if (str != null) {
			int nMax = 0;
			for (int i = 0; i < str.length(); i++) {
				// '&', '*' and the character right after '&' are markup and take no width.
				if (str.charAt(i) == '&' || str.charAt(i) == '*' || (i > 0 && str.charAt(i - 1) == '&'))
					continue;
				nMax += font.stringWidth("" + str.charAt(i));
			}
			return nMax;
		}
		return 0;
	}

	/**
	 * 文字串分割
	 * @param strTemp,w,nDel [参数意义]
	 * @return String[] 分割后的行
	 */
	String[] splitString(String strTemp, int w, boolean nDel, int offsetW, boolean Mode) {
		Vector v = new Vector();
		int nChars = strTemp.length(), nDelLenght = 0;
		char c;
		String strLine = "", str;
		int noffx = offsetW, nLenght = 0;
		for (int i = 0; i < nChars; i++) {
			c = strTemp.charAt(i);
			if (c == '\n' || c == '$') {
				nLenght = 0;
				v.addElement(strLine);
				strLine = "";
				continue;
			}
			if (nDel && (c == '&' || c == '*' || (i > 0 && strTemp.charAt(i - 1) == '&'))) {
				nDelLenght += font.stringWidth(String.valueOf(c));
			}
			str = strLine + c;
			if (Mode) {
				if (font.stringWidth(str) - nDelLenght + noffx >= w) {
					noffx = 0;
					nDelLenght = 0;
					v.addElement(strLine);
					strLine = "" + c;
				} else
					strLine = str;
			} else {
				int code = c, iw;
				if (code > 0 && code < 126) {
					iw = font.charWidth(c) + 2;
				} else {
					iw = font.getHeight();
				}
				nLenght += iw;
				if (nLenght - nDelLenght + noffx >= w) {
					noffx = 0;
					nLenght = iw;
					nDelLenght = 0;
					v.addElement(strLine);
					strLine = "" + c;
				} else
					strLine = str;
			}

		}
		if (strLine.length() > 0) {
			v.addElement(strLine);
		}
		String[] strTxt = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			strTxt[i] = (String) v.elementAt(i);
		}
		v.removeAllElements();
		return strTxt;
	}

	/**
	 * 分割字符
	 * @param str,sn [参数意义]
	 * @return String[] 分割后的字符串
	 */
	static String[] splitString(String str, char sn) {
		int id;
		Vector v = new Vector();
		// Separators are found only after index 0, so "a,b,c" gives three parts but ",a" stays a
		// single part.
		while ((id = str.indexOf(sn)) > 0) {
			v.addElement(str.substring(0, id));
			str = str.substring(id + 1);
		}
		v.addElement(str);
		String[] strTxt = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			strTxt[i] = (String) v.elementAt(i);
		}
		v.removeAllElements();
		return strTxt;
	}

	/**
	 * 打印带阴影的文字
	 * @param str 输入字符
	 * @param bx,by 绘制文字X,Y坐标
	 * @param nc0 绘制文字颜色(正文) nc1 绘制文字颜色(打印背景)
	 */
	static void drawDString(String str, int bx, int by, Graphics g, int nc0, int nc1) {
		// Shadow drawn one pixel down and right first so the main color sits on top.
		g.setColor(nc1);
		g.drawString(str, bx + 1, by + 1, Graphics.TOP | Graphics.LEFT);
		g.setColor(nc0);
		g.drawString(str, bx, by, Graphics.TOP | Graphics.LEFT);
	}

	static void draw5DString(String str, int bx, int by, Graphics g, int nc0, int nc1, int arg) {
		// Draws an outline by stamping the text in the shadow color at the four neighboring
		// pixels, then the text on top.
		g.setColor(nc1);
		g.drawString(str, bx + 1, by, arg);
		g.drawString(str, bx - 1, by, arg);
		g.drawString(str, bx, by + 1, arg);
		g.drawString(str, bx, by - 1, arg);
		g.setColor(nc0);
		g.drawString(str, bx, by, arg);
	}

	static void drawDString(String str, int bx, int by, Graphics g, int nc0, int nc1, int arg) {
		// Variant whose shadow sits one pixel above, with caller-chosen anchor.
		g.setColor(nc1);
		g.drawString(str, bx, by - 1, arg);
		g.setColor(nc0);
		g.drawString(str, bx, by, arg);
	}

	/**
	 * Fills a box (Bpic 0, a solid color inset by 2) or tiles a uiMenu frame over it (Bpic 1),
	 * then when nCaseID is 0 or more draws a border: edge parts 4-7 every nPicW or nPicH pixels
	 * and corners 0-3.
	 */
	protected void drawFrame(Graphics g, int px, int py, int wx, int wy, int nColor, int nPicW, int nPicH, int Bpic, int nFrame, int nCaseID) {
		switch (Bpic) {
		case 0: //纯色边框 
			g.setColor(nColor);
			g.fillRect(px + 2, py + 2, wx - 4, wy - 4);
			break;
		case 1: //UI层边框层
			short[] data = (short[]) uiMenu.elementAt(1);

			int i = nFrame % data.length;

			int[] nImg1 = nFramePos[data[i]];
			if (nImg1.length > 0) {
				int id = (nImg1[0] >> 20) & 0x7ff;
				int wd = (nDrawPos[(id << 1) + 1] >> 12) & 0xfff;
				// Frames after 7 use a tile 2 pixels narrower, draw part 1 for inner columns, and
				// place partial edge tiles 24 pixels from the right edge.
				if (i > 7)
					wd -= 2;
				int wh = nDrawPos[(id << 1) + 1] & 0xfff;
				// Tile counts round up: wx = 100 with 24-pixel tiles gives 4 + (4 + 23) / 24 = 5
				// columns; the last, partial column is clipped to the box.
				int nEndX = wx / wd + (wx % wd + (wd - 1)) / wd;
				int nEndY = wy / wh + (wy % wh + (wh - 1)) / wh;
				for (int i1 = 0; i1 < nEndY; i1++) {
					for (int j = 0; j < nEndX; j++) {
						if ( ((i1 + 1) * wh > wy) || ((j + 1) * wd > wx)) {
							if (i > 7) {
								drawUI(g, uiMenu, px + wx - 24, py + i1 * wh, i, 0, new short[] {(short) (j * wd + px), (short) (i1 * wh + py), (short) (px + wx), (short) (py + wy)});
							} else
								drawUI(g, uiMenu, px + j * wd, py + i1 * wh, i, 0, new short[] {(short) (j * wd + px), (short) (i1 * wh + py), (short) (px + wx), (short) (py + wy)});
						} else {
							if (i > 7 && j != 0) {
								drawUI(g, uiMenu, px + j * wd, py + i1 * wh, i, 1, null);
							} else {
								drawUI(g, uiMenu, px + j * wd, py + i1 * wh, i, 0, null);
								if (wx <= 24 && i > 7)
									break;
							}
						}
					}
				}
				break;
			} else
				return;

		default:
			break;
		}
		if (nCaseID >= 0) {
			int x, y;
			for (x = nPicW; x < wx - nPicW; x += nPicW) {
				drawUI(g, uiMenu, x + px, py, nCaseID, 4, null);
				drawUI(g, uiMenu, x + px, py + wy, nCaseID, 6, null);
			}
			for (y = nPicH; y < wy - nPicH; y += nPicH) {
				drawUI(g, uiMenu, px, py + y, nCaseID, 5, null);
				drawUI(g, uiMenu, wx + px, py + y, nCaseID, 7, null);
			}
			drawUI(g, uiMenu, px, py, nCaseID, 0, null);
			drawUI(g, uiMenu, px + wx, py, nCaseID, 1, null);
			drawUI(g, uiMenu, px + wx, py + wy, nCaseID, 2, null);
			drawUI(g, uiMenu, px, py + wy, nCaseID, 3, null);
		}
	}

	/**
	 * 菜单键盘算法
	 * @param ns, nMax, nKey, nType
	 */
	static int runLRUD(int ns, int nMax, int nKey, int nType) {
		if (((nKey == KEY_DOWN_ARROW || nKey == KEY_NUM8) && (nType & 0x2) != 0) || ((nKey == KEY_RIGHT_ARROW || nKey == KEY_NUM6) && (nType & 0x1) != 0)) {
			if (ns + 1 < nMax)
				ns++;
			else if ((nType & 0x4) != 0)
				ns = 0;
		}
		if (((nKey == KEY_UP_ARROW || nKey == KEY_NUM2) && (nType & 0x2) != 0) || ((nKey == KEY_LEFT_ARROW || nKey == KEY_NUM4) && (nType & 0x1) != 0)) {
			if (ns > 0)
				ns--;
			else if ((nType & 0x4) != 0)
				ns = nMax - 1;
		}
		return ns;
	}

	// 列表菜单选择,选中或取消前一直循环
	int getMenu(String[] str, int nLine, int px, int py, boolean bc, boolean updown) {
		if (nLine > str.length) { //计算行数
			nLine = str.length;
		}
		bCancel = bc;
		strMenu = str;
		nOffset = 0;
		nTimer = 0;
		nMenuLine = (byte) nLine;
		nMenuX = px;
		nMenuY = py;
		game.bUpdate = 0x7f;
		clearKey();
		clearPointer();
		boolean bLoop = true;
		if (nStatus == STMenu) {
			if (!RMSMg.nStrSave[0].equals(game.StrWords[81]) || !RMSMg.nStrSave[1].equals(game.StrWords[81])) {
				nOffset = 1;
			}
			MenuAct = 0;
			ClearPointerRect();
			setPointerRect(0, 118, 208, 84, 26, KEY_NUM5);
			setPointerRect(1, 92, 208, 29, 24, KEY_LEFT_ARROW);
			setPointerRect(2, 202, 208, 29, 24, KEY_RIGHT_ARROW);
		} else {
			ClearPointerRect();
			int nWidth[] = new int[strMenu.length], nMax = getMaxWidth(strMenu, nWidth);
			int mx = nMax + 16;
			if (nLine <= 0)
				nLine = strMenu.length;
			int dh = 27, my = dh * nLine;
			if (px < 0)
				px = (decWidth - mx) >> 1;
			if (py < 0)
				py = (decHeight - my) >> 1;
			setPointerRect(0, decWidth / 2 - 5, py - 16, 10, 12, KEY_UP_ARROW);
			setPointerRect(1, decWidth / 2 - 5, nLine * 27 + py + 1 + 1, 10, 12, KEY_DOWN_ARROW);
			setPointerRect(2, decWidth / 2 - 84, nLine * 27 + py + 1 + 1, 16, 26, KEY_NUM5);
			setPointerRect(3, decWidth / 2 + 58, nLine * 27 + py + 1 + 1, 16, 26, KEY_SOFTKEY2);
		}
		while (bLoop) {
			nTimer++;
			int nKey = getKey();
			int np = getPointer(0);
			clearPointer();
			if (np != 0) {
				int nPosX = np >> 16, nPosY = np & 0xffff;
				nKey = PointerArea(nPosX, nPosY);
				// During play, rows are 27 pixels high from py; tapping a row selects it, and
				// tapping the already selected row confirms.
				if (nStatus == STRun) {
					int ns = getPointerNum(nPosX, nPosY, nLine, 1, px, py, 152, 27, 0, 0);
					if (ns != -1) {
						if (ns == nOffset)
							nKey = KEY_NUM5;
						nOffset = ns;
					}
				}
			}
			if (nKey != 0) {
				// updown gives vertical wrapping movement (type 6), otherwise horizontal wrapping
				// (type 5).
				if (updown)
					nOffset = runLRUD(nOffset, strMenu.length, nKey, 6);
				else
					nOffset = runLRUD(nOffset, strMenu.length, nKey, 5);
				switch (nKey) {
				case KEY_SOFTKEY1:
				case KEY_SOFTKEY3:
				case KEY_NUM5:
					bLoop = false;
					break;
				case KEY_SOFTKEY2:
				case KEY_CLEAR:
					if (bCancel) {
						bLoop = false;
						nOffset =  - 1;
					}
					break;
				}
				clearKey();
			}
			if (bLoop) {
				update();
				sleep(50);
			}
		}
		clearKey();
		clearPointer();
		ClearPointerRect();
		strMenu = null;
		game.bUpdate = 0x7f;
		if (nStatus != STMenu)
			update();
		return nOffset;
	}

	protected void drawMenu(Graphics g, String[] strMenu, int px, int py, int nLine, int nt) {
		int nWidth[] = new int[strMenu.length], nMax = getMaxWidth(strMenu, nWidth);
		int mx = nMax + 16;
		if (nLine <= 0)
			nLine = strMenu.length;
		int dh = 27, my = dh * nLine;
		if (px < 0)
			px = (decWidth - mx) >> 1;
		if (py < 0)
			py = (decHeight - my) >> 1;
		int dd, by, bx, i;
		int pointerX =  - 1, pointerY =  - 1;
		if (nStatus == STRun) {
			drawFrame(g, decWidth / 2 - 54 - 18 - 16, py - 10, 176, nLine * dh + 20 + 20, 0xffe9bd, 16, 16, 0, 5, 3);
			// The window starts at nOffset - nLine + 1, so the selection stays on the last visible
			// row: nOffset 5 with 3 lines shows items 3, 4, 5.
			int iBase = nOffset - nLine + 1;
			if (iBase < 0)
				iBase = 0;
			by = py + 1;
			bx = px + mx / 2;
			for (i = 0; i < nLine; i++) {
				int id = (i + iBase) % strMenu.length;
				drawUI(g, uiSTStatus, decWidth / 2, by, 6,  - 1, null);
				if ( (strMenu[0].equals(splitString(strGameData[9], '\n')[0])) && (game.player.Village[id][3] == 0)) {
					drawDString(strMenu[id], bx - nWidth[id] / 2, by + 3, g, 0x5a362c, 0xd09568, 0x14);
				} else if ( (id == 2) && strMenu[id].equals(splitString(strGameData[IDS_MENUR], '\n')[2])) {
					drawDString(bSound ? game.StrWords[1] : game.StrWords[2], bx - nWidth[0] / 2, by + 3, g, 0x5a362c, 0xd09568, 0x14);
				} else {
					drawDString(strMenu[id], bx - nWidth[id] / 2, by + 3, g, 0x5a362c, 0xd09568, 0x14);
				}
				if (id == nOffset) {
					// The pointer bobs by 1-3 pixels, changing every two ticks.
					dd = nt / 2 % 3 + 1;
					pointerX = bx + dd - 15 + nWidth[0] / 2;
					pointerY = by + dd + 12;
				}
				by += dh;
			}
			if ((pointerX != -1) && (pointerY != -1))
				drawUI(g, uiSTRole, pointerX, pointerY, 5, 2, null);
			drawUI(g, uiMenu, (decWidth) / 2 - 4, py - 8, 4, 2, null);
			drawUI(g, uiMenu, (decWidth) / 2 - 4, nLine * 27 + py + 1 + 1, 4, 3, null);
			GameUI.drawCommand(g, "确定", "返回", decWidth / 2 - 54 - 18 + 5 - 16, py - 10 + nLine * dh + 20 + 20, 0);

		} else {
			//菜单UI
			drawUI(g, uiStartMenuA, decWidth / 2, (decHeight - 25),
					 (CatMID.MoreGame ? nOffset : (nOffset == 5 ? 6 : nOffset))
							, -1, null);
			dd = nt / 2 % 3 + 1;
			drawUI(g, uiMenu, decWidth / 2 - 42 - dd, decHeight - 25 + 9, 4, 0, null); //左指针
			drawUI(g, uiMenu, decWidth / 2 + 42 + dd, decHeight - 25 + 9, 4, 1, null); //右指针

		}
	}

	/**
	 * Blocking loop for two uses: the four-way sound choice (nMax 4, starts at savedSoundLevel,
	 * horizontal, cannot be cancelled) and text scrolling (vertical, SOFTKEY2 cancels with nOffset
	 * -1). Leaving sets nStatus to ns. The parameter nPoint hides the field and only chooses which
	 * fixed touch zones are set.
	 */
	public void runLoop(int nMax, byte ns, boolean nPoint) {
		nMaxH = (short) nMax;
		if (nMaxH == 4)
			nOffset = savedSoundLevel;
		else
			nOffset = 0;
		boolean bLoop = true;
		nTimer = 0;
		update();
		while (bLoop) {
			int nKey = getKey();
			int np = getPointer(0);
			if (nPoint) {
				clearPointer();
				ClearPointerRect();
				setPointerRect(0, 113, 104, 24, 18, KEY_LEFT_ARROW);
				setPointerRect(1, 181, 104, 12, 18, KEY_RIGHT_ARROW);
				setPointerRect(2, 146, 102, 24, 20, KEY_NUM5);
				if (np != 0) {
					int px = np >> 16, py = np & 0xffff;
					nKey = PointerArea(px, py);
				}
			} else if (!nPoint) {
				clearPointer();
				ClearPointerRect();
				setPointerRect(0, 135, 207, 28, 36, KEY_UP_ARROW);
				setPointerRect(1, 164, 207, 28, 36, KEY_DOWN_ARROW);
				setPointerRect(2, 2, 207, 40, 30, KEY_SOFTKEY1);
				setPointerRect(3, 279, 212, 40, 30, KEY_SOFTKEY2);
				if (np != 0) {
					int px = np >> 16, py = np & 0xffff;
					nKey = PointerArea(px, py);
				}
			}
			if (nKey != 0) {
				if (nMaxH == 4) {
					nOffset = runLRUD(nOffset, nMax, nKey, 5);
					clearKey();
				}
				else
					nOffset = runLRUD(nOffset, nMax, nKey, 2);
				switch (nKey) {
				case KEY_SOFTKEY1:
				case KEY_SOFTKEY3:
				case KEY_NUM5:
				case KEY_CLEAR:
					bLoop = false;
					nStatus = ns;
					clearKey();
					game.bUpdate = 0x7f;
					break;
				case KEY_SOFTKEY2:
					if (nMaxH != 4) {
						nOffset =  - 1;
						bLoop = false;
						nStatus = ns;
						clearKey();
						game.bUpdate = 0x7f;
					}
					break;
				}
			}
			nTimer++;
			update();
			sleep(50);
		}
	}

	/**
	 * 按钮事件函数
	 * @param id 按键操作指定的ID值..
	 * @return boolean
	 */
	public boolean doSelect(int id, int nLevel) {
		switch (id) {
		case MNewGame:
			if (nStatus == STRun) {
				switch (nLevel) {
				// In play, level 0 of this item saves the game: on the listed TollGates or with
				// nSMSEver[5] set it saves at once; otherwise, while fewer than two sends are
				// recorded, a successful SMS send sets the flag, saves settings and saves the
				// game.
				case 0:
					// 这些关卡直接保存
					if ( (nSMSEver[5] == 1) || (game.TollGate == 1) || (game.TollGate == 13) ||
							(game.TollGate == 14) || (game.TollGate == 24)
							|| (game.TollGate == 25) || (game.TollGate == 26) || (game.TollGate == 27)
							|| (game.TollGate == 28) || (game.TollGate == 29)
							|| (game.TollGate == 30)) {
						Rms = new RMSMg(game);
						Rms.Fin_saveLoadGame(true);
						Rms = null;
						break;
					}
					if ( (nSMSEver[5] == 0) && (nSMSSendNum[6] < 2)) {
						if (game.Fin_SMSSend(5, " IF6", 2, 6)) {
							nSMSEver[5] = 1;
							Rms = new RMSMg(game);
							Rms.saveSetting();
							Rms.Fin_saveLoadGame(true);
							Rms = null;
						}
					}
				}
			} else {
				// From the start menu, releases the menu images and starts a new game with a fresh
				// or reused Dpad; a failed start shows an info line instead.
				update();
				freeUI(uiImg, 0);
				freeUI(uiStartMenuA, 0);
				if (game.newGame()) {
					if (dp == null) {
						dp = new Dpad(this);
					}
					dp.DpadInit(true, false, 0, 3);
					nStatus = STRun;
				} else {
					Dialog.getInstance(game).alert(getSubString(strGameData[IDS_INFO], 3), null, 0);
				}
			}
			Rms = null;
			break;
		case MLoadGame: {
			byte nt;
			// In play this loads a save and returns true only when the load result is 1.
			if (nStatus == STRun) {
				switch (nLevel) {
				case 0:
					Rms = new RMSMg(game);
					if (Rms.Fin_saveLoadGame(false) == 1) {
						Rms = null;
						return true;
					}
				}
				Rms = null;
				return false;
			}
			update();
			Rms = new RMSMg(game);
			nt = Rms.Fin_saveLoadGame(false);
			// From the menu, result 2 starts a new game (falling back to the menu backdrop if that
			// fails) and result 1 resumes the loaded game, restoring its saved UI status and play
			// timer.
			if (nt == 2) {
				freeUI(uiImg, 0);
				freeUI(uiStartMenuA, 2);
				if (game.newGame()) {
					if (dp == null) {
						dp = new Dpad(this);
					}
					dp.DpadInit(true, false, 0, 3);
					nStatus = STRun;
				} else { //引导地图播放失败
					resLoadUI(1, uiImg, true);
					break;
				}
			} else if (nt == 1) {

				freeUI(uiImg, 0);
				freeUI(uiStartMenuA, 2);
				if (dp == null) {
					dp = new Dpad(this);
				}
				dp.DpadInit(true, false, 0, 3);
				nStatus = STRun;
				if (nSaveStatus != 0) {
					game.getSetStatus(0, nSaveStatus, true);
					GameUI.nDrawClass =  -1;
					GameUI.nUIOldStatus = 0;
					game.nother.removeAllElements();
					clearKey();
					if (game.player != null) {
						game.player.GetsetGameTimer(false);
					}
				}
			}
			Rms = null;
			break;
		}
		case MMusic:
			if (nStatus == STRun) {
				switch (nLevel) {
				case 0:
					// Volume levels 0-2 restart the current map's music; any other value stops
					// music, with bSound raised briefly because playSound does nothing while sound
					// is off.
					if (NpcSystem.selectSoundLevel == 0) {
						bSound = true;
						soundLevel = 0;
						playSound( -1, 0);
						playSound(sound[game.TollGate], -1);
					} else if (NpcSystem.selectSoundLevel == 1) {
						bSound = true;
						soundLevel = 1;
						playSound( -1, 0);
						playSound(sound[game.TollGate], -1);
					} else if (NpcSystem.selectSoundLevel == 2) {
						bSound = true;
						soundLevel = 2;
						playSound( -1, 0);
						playSound(sound[game.TollGate], -1);
					} else {
						bSound = true;
						playSound( -1,  -1);
						bSound = false;
					}
					savedSoundLevel = NpcSystem.selectSoundLevel;
				}
			} else {
				nStatus = MMusic;
				runLoop(4, STMenu, true);
				if (nOffset == 0) {
					bSound = true;
					soundLevel = 0;
					playSound( -1, 0);
					playSound(0, -1);
				} else if (nOffset == 1) {
					bSound = true;
					soundLevel = 1;
					playSound( -1, 0);
					playSound(0, -1);
				} else if (nOffset == 2) {
					bSound = true;
					soundLevel = 2;
					playSound( -1, 0);
					playSound(0, -1);
				} else {
					bSound = true;
					playSound( -1,  -1);
					bSound = false;
				}
				savedSoundLevel = nOffset;
			}

			break;
		case MHelp:
			if (nStatus == STRun) {
				byte nOldStatus = nStatus;
				nStatus = MHelp;
				// Scroll range is the text lines plus 5 minus the lines that fit: 40 lines, height
				// 240 and line height 14 give 40 + 5 - 17 = 28.
				int nl = strHelp.length + 5 - decHeight / nLineH;
				if (nl < 0)
					nl = 0;
				runLoop(nl, nOldStatus, false);
			} else {
				byte nOldStatus = nStatus;
				nStatus = MHelp;
				int nl = strHelp.length + 5 - decHeight / nLineH;
				if (nl < 0)
					nl = 0;
				runLoop(nl, nOldStatus, false);
			}
			break;
		case MAbout:
			if (nStatus == STRun) {
				switch (nLevel) {
				case 0:
					// In play this item quits to the start menu once game.quitGame agrees,
					// reloading the menu UI and title music.
					if (game.quitGame()) {
						GameUI.nDrawClass =  -1;
						game.TollGate =  -1;
						resLoadUI(4, uiStartMenuA, false);
						resLoadUI(1, uiImg, true);
						nStatus = STMenu;
						playSound(0,  -1);
						return true;
					}
				}
				return false;
			} else {
				byte nOldStatus = nStatus;
				nStatus = MAbout;
				int nl = strAbout.length + 5 - decHeight / nLineH;
				if (nl < 0)
					nl = 0;
				runLoop(nl, nOldStatus, false);
			}
			break;
		case MMoreGame:
			if (CatMID.MoreGame) {
				final byte nOldStatus = nStatus;
				// Opens the channel URL on its own thread, then quits; the caller waits 100 ms and
				// restores its state.
				new Thread(new Runnable() {
					public void run() {
						try {
							CatMID.instance.platformRequest(ChannelInfo.wap_url);
							bStopThread = true;
							CatMID.quitApp();
						} catch (Exception e) {
						}
					}
				}).start();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				nStatus = nOldStatus;
				clearKey();
			} else {
				Rms = new RMSMg(game);
				Rms.saveSetting();
				Rms = null;
				bStopThread = true;
				CatMID.quitApp();
			}
			break;
		case MQuit:
			Rms = new RMSMg(game);
			Rms.saveSetting();
			Rms = null;
			bStopThread = true;
			CatMID.quitApp();
			break;
		// A cancelled menu resumes the play timer.
		case  -1:
			if (game.player != null) {
				game.player.GetsetGameTimer(false);
			}
			break;
		}
		return false;
	}

	private void drawStatus(Graphics g) {
		if (strMenu != null)
			drawMenu(g, strMenu, nMenuX, nMenuY, nMenuLine, nTimer);
	}

	/**
	 * Draws according to nStatus, then the loading overlay when progress is above 0 or else any
	 * open dialog; the pause screen returns early, so it never shows either overlay. Exceptions
	 * during drawing are swallowed.
	 */
	protected void paint(Graphics g) {
		try {
			g.setFont(font);
			switch (nStatus) {
			case STLogo:
			case STStart:
			case STMenu: {
				if (uiImg.size() > 0) {
					switch (startCover) {
					case 0:
						g.setColor(0xffffff);
						g.fillRect(0, 0, decWidth, decHeight);

						// Outside the start menu the logo image is created again on each paint;
						// the start menu draws the uiImg animation instead.
						if (nStatus != STMenu) {
							try {
								infun = Image.createImage("/infun.png");
							} catch (IOException e) {
								e.printStackTrace();
							}
							g.drawImage(infun, decWidth >> 1, decHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
						} else {
							drawUI(g, uiImg, decWidth / 2, decHeight / 2, nTimer,  - 1, null);
						}
						break;
					case 1:
						g.setColor(0);
						g.fillRect(0, 0, decWidth, decHeight);
						break;
					}

				}
				if (nStatus == STMenu) {
					drawStatus(g);
				} else if (nStatus == STLogo) {
					String txt = getSubString(strGameData[IDS_INFO], 0);
					String[] args = new String[1];
					args[0] = "" + nTimer;
					format(txt, args);
				}
				break;
			}
			case MMusic: {
				int by = 80;
				int py = (decHeight - by) / 2;
				drawBackground(g, py);
				drawUI(g, uiStartMenuA, decWidth / 2, py, 2, 0, null);
				int dd = nTimer / 2 % 3 + 1;
				drawUI(g, uiStartMenuA, decWidth / 2, py + 25, nOffset + 7, -1, null);
				drawUI(g, uiMenu, decWidth / 2 - 22 - dd, py + 35, 4, 0, null);
				drawUI(g, uiMenu, decWidth / 2 + 22 + dd, py + 35, 4, 1, null);
				String[] str = splitString("关闭游戏音乐可以提高游戏运行速度", decWidth - 20, false, 0, true);
				g.setColor(0xffffff);
				if (str.length > 1)
					Dialog.getInstance(game).drawMessage(g, 10, decHeight - 50, decWidth - 20, 150, str, 0, null, 0xffffff, 0, false);
				else
					drawDString("关闭游戏音乐可以提高游戏运行速度", decWidth / 2 - font.stringWidth("关闭游戏音乐可以提高游戏运行速度") / 2, decHeight - 50, g, 0xffffff, 0);
				break;
			}
			case MHelp:
				drawFrame(g, 0, 0, decWidth, decHeight, 0x130d0d, 16, 16, 1, 5, 0);
				Dialog.getInstance(game).drawMessage(g, 10, 4, decWidth - 10, decHeight - 25, strHelp, nOffset, null, 0x5a362c, 0xd09568, true);
				GameUI.drawCommand(g, "确定", "返回", 10, decHeight - 4, 0);
				break;
			case MAbout:
				drawFrame(g, 0, 0, decWidth, decHeight, 0x130d0d, 16, 16, 1, 5, 0);
				Dialog.getInstance(game).drawMessage(g, 10, 4, decWidth - 10, decHeight - 25, strAbout, nOffset, null, 0x5a362c, 0xd09568, true);
				GameUI.drawCommand(g, "确定", "返回", 10, decHeight - 4, 0);
				break;
			// State 5 delegates drawing to the save manager while one is active.
			case 5:
				if (Rms != null)
					Rms.draw(g);
				break;
			case STRun: {
				if (!GrayScreen) {
					game.draw(g);
				}
				else {
					Fin_GrayArray(g);
				}
				if (!game.isMenuHide() || strMenu != null) {
					drawStatus(g);
				}
				break;
			}
			case STPause:
				drawBackground(g, (decHeight - (nLineH * 2)) / 2);
				g.setColor(0xffffff);
				g.drawString(getSubString(strGameData[IDS_INFO], 7), decWidth / 2 - font.stringWidth(getSubString(strGameData[IDS_INFO], 7)) / 2, decHeight / 2 - font.getHeight() / 2, 0);
				return;
			}
			// 加载进度
			if (nLoadPecent > 0 && bLoadShow) {
				int by = 80 + 4;
				int ns, ny;
				ns = (decHeight - by) / 2;
				ny = ns;

				drawBackground(g, ns);
				int Lx = decWidth / 2, Lxa = (decWidth - Lx) >> 1;
				int py = ny + 20 + 3;
				g.setColor(0x777777);
				g.drawRect(Lxa - 1, py, Lx, 6);
				g.setColor(0xffffff);
				// The bar is Lx - 1 pixels at 100 percent: with Lx 160 and 40 percent it fills 63
				// pixels.
				g.fillRect(Lxa, py + 1, ( (Lx - 1) * nLoadPecent / 100), 5);
				if (game != null && game.TollGate >= 0) {
					// Line TollGate of tables 7 and 36 gives the map name and suggested level; "0"
					// means no suggestion is shown.
					String strLoad = getSubString(strGameData[7], game.TollGate);
					int wx = font.stringWidth(strLoad);
					int px = (decWidth - wx) >> 1;
					g.setColor(0xffffff);
					g.drawString(strLoad, px + 2, py + 12 - font.getHeight() / 2 - 30, 20);
					strLoad = getSubString(strGameData[36], game.TollGate);
					if (!strLoad.equals("0")) {
						strLoad = "建议等级" + strLoad + "级";
						wx = font.stringWidth(strLoad);
						px = (decWidth - wx) >> 1;
						g.setColor(0xffffff);
						g.drawString(strLoad, px + 2, py + 12 - font.getHeight() / 10, 20);
					}
					String[] str = splitString(Tips[TipsNum], decWidth - 30 - 30, false, 0, true);
					g.setColor(0x777777);
					g.drawRect(20, decHeight / 2 + 30, decWidth - 40, str.length * nLineH + 20);
					g.setColor(0xffffff);
					if (str.length > 1)
						Dialog.getInstance(game).drawMessage(g, 30, decHeight / 2 + 40, decWidth - 60, 150, str, 0, null, 0xffffff, 0, false);
					else
						drawDString(Tips[TipsNum], decWidth / 2 - font.stringWidth(Tips[TipsNum]) / 2, decHeight / 2 + 40, g, 0xffffff, 0);
				}
			} else if (Dialog.strInfo != null) {
				Dialog.getInstance(game).draw(g);
			}
		} catch (Exception e) {
		}
	}

	void drawBackground(Graphics g, int ns) {
		g.setColor(0x230a04);
		g.fillRect(0, 0, decWidth, decHeight);
	}

	/**
	 * Adds nDelta to each channel and clamps to 0-255: 0x102030 with -32 gives red 0, green 0,
	 * blue 16.
	 */
	void setColor(Graphics g, int nColor, int nDelta) {
		int[] rgb = new int[3];
		for (int i = 0; i < 3; i++) {
			rgb[i] = (nColor >> (i * 8)) & 0xff;
			rgb[i] += nDelta;
			rgb[i] = Math.min(255, Math.max(0, rgb[i]));
		}
		g.setColor(rgb[2], rgb[1], rgb[0]);
	}

	/**
	 * 取点所在触屏区域对应的按键
	 * @param	PosX,PosY
	 * @return int  按键值,无则为0
	 */
	int PointerArea(int nPosX, int nPosY) {
		// Slots are checked in index order, so the first active zone containing the point wins
		// where zones overlap.
		int[] pt = new int[4];
		for (int i = 0; i < pointerRect.length; i++) {
			if (pointerRect[i][4] == 0)
				continue;
			pt[0] = pointerRect[i][0];
			pt[1] = pointerRect[i][1];
			pt[2] = pointerRect[i][2];
			pt[3] = pointerRect[i][3];
			if (isInRect(pt, nPosX, nPosY))
				return pointerRect[i][4];
		}
		return 0;
	}

	/**
	 * 清除Pointer区域
	 */
	void ClearPointerRect() {
		for (int i = 0; i < pointerRect.length; i++) {
			pointerRect[i][4] = 0;
		}
	}

	/**
	 * 设定Pointer区域
	 */
	void setPointerRect(int i, int rectX, int rectY, int rectW, int rectH, int key) {
		// Stores corners, and isInRect is inclusive, so a zone w wide accepts w + 1 columns.
		pointerRect[i][0] = rectX;
		pointerRect[i][1] = rectY;
		pointerRect[i][2] = rectX + rectW;
		pointerRect[i][3] = rectY + rectH;
		pointerRect[i][4] = key;
	}

	/**
	 * 取点所在的格子序号
	 * @return int 序号,不在区域内为-1
	 */
	int getPointerNum(int nPosX, int nPosY, int n, int m, int dpx, int dpy, int nW, int nH, int offx, int offy) {
		int[] pt = new int[4];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < m; j++) {
				pt[0] = dpx + offx + j * nW;
				pt[1] = dpy + offy + i * nH;
				pt[2] = pt[0] + nW;
				pt[3] = pt[1] + nH;
				if (isInRect(pt, nPosX, nPosY))
					return i * m + j;
			}
		}
		return -1;
	}

	/**
	 * 加载音乐资源
	 * @param 音乐资源ID
	 */
	void Fin_LoadMusic(int nID) {
		try {
			// IDs 9-11 are wav effects stored in player slots 1-3; every other ID is MIDI music in
			// slot 0, replacing what was there.
			if (nID != 9 && nID != 10 && nID != 11) {
				InputStream stream = DeviceManager.device.getResourceAsStream("/" + nID + ".mid");
				nplayer[0] = Manager.createPlayer(stream, "audio/midi");
			} else {
				InputStream stream = DeviceManager.device.getResourceAsStream("/" + nID + ".wav");
				nplayer[nID - 8] = Manager.createPlayer(stream, "audio/wav");
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 播放音乐
	 * @param 音乐资源ID，循环次数
	 */
	void playSound(int nIndex, int nLoopCount) {
		// Does nothing while sound is off. nIndex -1 stops and closes the music. Otherwise the
		// player is reused for the same track or recreated for a new one, and started only if not
		// already playing, with volume 30, 65 or 100 for soundLevel 0-2; the track and loop count
		// are kept for resuming.
		if (bSound == false)
			return;
		try {
			if (nIndex ==  -1) {
				if (nplayer[0] != null) {
					nplayer[0].stop();
					nplayer[0].close();
					nplayer[0] = null;
				}

			} else {
				if (nplayer[0] == null) {
					Fin_LoadMusic(nIndex);
				} else if (nSoundIndex != nIndex) {
					nplayer[0].deallocate();
					nplayer[0].close();
					nplayer[0] = null;
					Fin_LoadMusic(nIndex);
				}

				if (nplayer[0].getState() != Player.STARTED) {
					nSoundIndex = (byte) nIndex;
					nSoundCount = (byte) nLoopCount;
					nplayer[0].setLoopCount(nLoopCount);
					nplayer[0].realize();

					VolumeControl vc = (VolumeControl) nplayer[0].getControl("VolumeControl");
					if (vc != null)
						switch (soundLevel) {
						case 0:
							vc.setLevel(30);
							break;
						case 1:
							vc.setLevel(65);
							break;
						case 2:
							vc.setLevel(100);
						}
					nplayer[0].prefetch();
					nplayer[0].start();
					sleep(10);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Plays effect 9-11 once from its own slot; the slot must already hold a player from
	 * Fin_LoadMusic.
	 */
	void playSound(int nIndex) {

		if (bSound == false)
			return;
		try {
			if (nplayer[nIndex - 8].getState() != Player.STARTED) {
				nplayer[nIndex - 8].setLoopCount(1);
				nplayer[nIndex - 8].realize();

				VolumeControl vc = (VolumeControl) nplayer[nIndex - 8].getControl("VolumeControl");
				if (vc != null)
					switch (soundLevel) {
					case 0:
						vc.setLevel(30);
						break;
					case 1:
						vc.setLevel(65);
						break;
					case 2:
						vc.setLevel(100);
					}
				nplayer[nIndex - 8].prefetch();
				nplayer[nIndex - 8].start();
				sleep(10);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * On KEY_STAR, leaves pause: restores the saved state, wakes the thread, replays the last
	 * music, refreshes the map buffer, restarts the play timer and requests a redraw. Input is
	 * cleared for any key.
	 */
	void Fin_turnStatus(int nkey) {
		if (!Bversion) {
			bStopThread = true;
			CatMID.quitApp();
		}
		if (nkey == KEY_STAR) {
			System.gc();
			nStatus = nSaveMainStatus;
			bSleepThread = false;
			playSound(nSoundIndex, nSoundCount);
			if (game != null) {
				if (game.bufferMap != null) {
					game.bufferMap.init();
					game.bufferMap.cntShow = true;
				}
				if (game.player != null) {
					game.player.GetsetGameTimer(false);
				}
				game.bUpdate |= 2;
			}
		}
		clearKey();
		clearPointer();
	}

	// 初始化各地图的NPC状态
	void resLoadTri(boolean bset) {
		if (nResPos[5] != null && bset) {

			for (int i = 0; i < nResPos[5].length; i++) {
				String strMap = "/resmap" + i + ".bin";
				try {
					InputStream inData = DeviceManager.device.getResourceAsStream(strMap);
					DataInputStream in = new DataInputStream(inData);
					try {
						in.readUTF();
						loadData(in, 0, DT_SHORT);
						loadData(in, 0, DT_STRING);
						loadData(in, 0, DT_INT);
						loadData(in, (12), DT_BYTE);
						loadData(in, (5), DT_INT);
						short nc = in.readShort(), nc1;
						if (nc > 0) {
							loadData(in, nc * 2, DT_SHORT);
						}
						for (int m = 0; m < 2; m++) {
							nc1 = in.readShort();
							for (int j = 0; j < nc1; j++) {
								in.readByte();
							}
						}
						nc = in.readShort();
						game.nNPCStatus[i] = new byte[nc + 1];
						for (int j = 0; j < game.nNPCStatus[i].length; j++)
							game.nNPCStatus[i][j] = 1;
					} catch (Exception ex) {

					}
					in.close();
				} catch (Exception ex1) {

				}
			}
		}
	}

}
