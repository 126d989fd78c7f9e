// Generates the game data of jdev.CatMID (and the test image of org.briviro.test) in its
// plainest working form. Formats follow the loaders in jdev/CatDisp.java.
// Run: java tools/GenData.java src/main/assets
// Needs JDK 17 and a font with Chinese glyphs (Debian: apt-get install fonts-wqy-zenhei).

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public class GenData {

	// ---- strGameData (res.png), one entry per index; "" = not used yet ----
	static final String[] STR = new String[37];

	// StrWords = strGameData[8], one line each; "-" = not used yet (an empty line would stop the split)
	static final String[] WORDS = new String[105];

	static void strings() {
		java.util.Arrays.fill(STR, "");
		java.util.Arrays.fill(WORDS, "-");
		// [3] help text: one line each, '\n' breaks
		STR[3] = String.join("\n",
			"【游戏帮助】",
			"一、按键说明",
			"方向键或2/4/6/8键：移动",
			"5键或中键：攻击、确认",
			"1/3/7/9键：使用快捷技能",
			"*键和#键：使用快捷物品",
			"0键：快捷飞行",
			"左软键：打开游戏菜单",
			"右软键：打开龙穴",
			"二、触屏说明",
			"左下方的方向盘用于移动",
			"右下方的按钮用于攻击",
			"点击左下角相当于左软键",
			"点击右下角相当于右软键",
			"三、游戏说明",
			"走到人物面前可以对话",
			"商店可以买卖物品",
			"击败怪物可以获得经验和金币",
			"升级后可以分配属性点",
			"升级后可以学习技能",
			"菜单中可以查看状态",
			"菜单中可以查看物品和技能",
			"在存档点可以保存游戏",
			"四、其他",
			"关闭游戏音乐可以提高运行速度",
			"暂停后按任意键继续游戏",
			"祝您游戏愉快！");
		// [4] messages by line (RMSMg, pause screen, logo countdown)
		STR[4] = String.join("\n",
			"%0",                  // 0 logo countdown (never drawn)
			"读取中",              // 1
			"读取存档失败！",      // 2 load failed
			"新游戏启动失败！",    // 3 new game failed
			"保存成功！",          // 4 saved
			"保存失败！",          // 5 save error
			"覆盖原有存档吗？",    // 6 overwrite?
			"游戏暂停，按任意键继续", // 7 pause screen
			"读取此存档吗？",      // 8 load this?
			"在此保存游戏吗？",    // 9 save here?
			"此存档为空！");       // 10 empty slot
		STR[9] = "地图%0读取失败";     // map load error
		// [31] title menu: new, continue, sound, help, about, quit (text is never drawn: the labels are images)
		STR[31] = "新游戏\n继续游戏\n音乐\n帮助\n关于\n退出游戏";
		// StrWords lines the code reads
		WORDS[1] = "音乐：开";
		WORDS[2] = "音乐：关";
		WORDS[3] = "购买";
		WORDS[4] = "出售";
		WORDS[5] = "离开";
		WORDS[6] = "合成";
		WORDS[7] = "离开";
		WORDS[39] = "背包已满";
		WORDS[40] = "物品数量已达上限";
		WORDS[41] = "金币+";
		WORDS[55] = "1键";
		WORDS[56] = "3键";
		WORDS[57] = "7键";
		WORDS[58] = "9键";
		WORDS[81] = "无存档";     // empty slot marker, must be unique
		WORDS[82] = "存档一";     // slot titles / hints
		WORDS[83] = "存档二";
		WORDS[85] = "金币不足";
		WORDS[86] = "出售获得金币";
		WORDS[87] = "材料不足";
		WORDS[88] = "合成成功";
		WORDS[90] = "技能点已重置";
		WORDS[91] = "确定丢弃该物品吗？";
		WORDS[93] = "需要技能点";
		WORDS[94] = "技能已达最高等级";
		WORDS[96] = "请先学习前置技能";
		WORDS[97] = "路人";
		WORDS[98] = "暂无任务";
		WORDS[99] = "升到";
		WORDS[100] = "级";
		WORDS[102] = "已装备：";
		WORDS[104] = "成功购买翅膀";
		STR[8] = String.join("\n", WORDS);
	}

	// ---- tables built by the art code below ----
	static final int NIMG = 144;                  // resimg slots (freeImg reads 128..143)
	static byte[][] img = new byte[NIMG][];       // resimg entries
	static short[][][] ui = new short[30][][];    // UI set id -> {image ids, frame ids}
	static List<Integer> items = new ArrayList<>();
	static List<int[]> frames = new ArrayList<>();
	static List<Integer> objSpeed = new ArrayList<>();  // object id -> speed/class word
	static List<short[][]> objRows = new ArrayList<>(); // object id -> rows of frame ids
	static List<byte[]> maps = new ArrayList<>();        // map id -> resmap<id>.bin
	static int[] gameScript = {};                 // nGameData (system script)
	static int[] areas = {0};                     // nArea, 0 = no box
	static byte[][] sets = new byte[7][];         // resDataSets ids 0..6

	// draw item: region of image i, drawn centred, with a transform (0 none, 1 rot270, 2 rot180, 3 rot90, 4 mirror, 5 mirror+rot180)
	static int item(int i, int x, int y, int w, int h, int tr) {
		items.add((i << 24) | ((x + 2048) << 12) | (y + 2048));
		items.add((tr << 24) | (w << 12) | h);
		return items.size() / 2 - 1;
	}

	static int part(int item, int dx, int dy) {
		return (item << 20) | ((dx + 512) << 10) | (dy + 512);
	}

	static int frame(int... parts) {
		frames.add(parts);
		return frames.size() - 1;
	}

	static short[] s(int... v) {
		short[] r = new short[v.length];
		for (int i = 0; i < v.length; i++)
			r[i] = (short) v[i];
		return r;
	}

	// ---- art ----
	static Font font;

	static Font font(int size) {
		return font.deriveFont(Font.PLAIN, (float) size);
	}

	static BufferedImage image(int w, int h) {
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}

	static Graphics2D gfx(BufferedImage b) {
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	// a rounded box with a centred word
	static void label(Graphics2D g, int x, int y, int w, int h, int fill, int ink, String word, int size) {
		g.setColor(new Color(fill));
		g.fillRoundRect(x, y, w, h, 8, 8);
		text(g, x, y, w, h, ink, word, size);
	}

	static void text(Graphics2D g, int x, int y, int w, int h, int ink, String word, int size) {
		g.setFont(font(size));
		g.setColor(new Color(ink));
		java.awt.FontMetrics m = g.getFontMetrics();
		g.drawString(word, x + (w - m.stringWidth(word)) / 2, y + (h - m.getHeight()) / 2 + m.getAscent());
	}

	static byte[] png(BufferedImage b) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, "png", o);
		if (o.size() > 32767)
			throw new IOException("PNG over 32767 bytes");
		return o.toByteArray();
	}

	// resimg ids
	static final int IMG_SKIN = 0, IMG_MENU = 1, IMG_TITLE = 2;
	// frame ids other code may reuse
	static int fAnchor;

	static void art() throws IOException {
		// item 0: zero-size anchor (draws nothing)
		fAnchor = frame(part(item(0, 0, 0, 0, 0, 0), 0, 0));

		// image 0: window skin for uiMenu (UI 2): tile, border corner, bars, arrow
		BufferedImage b = image(64, 16);
		Graphics2D g = gfx(b);
		g.setColor(new Color(0xF0DCA8));        // parchment tile 16x16 at (0,0)
		g.fillRect(0, 0, 16, 16);
		g.setColor(new Color(0x6B3A1E));        // border: L corner at (16,0), bars at (32,0) and (48,0)
		g.fillRect(16, 0, 16, 4);
		g.fillRect(16, 0, 4, 16);
		g.fillRect(32, 0, 16, 4);
		g.fillRect(48, 0, 4, 16);
		g.setColor(new Color(0xFF9900));        // arrow pointing left, 10x10 at (52,0)
		g.fillPolygon(new int[] {53, 61, 61}, new int[] {5, 0, 10}, 3);
		img[IMG_SKIN] = png(b);
		int tile = item(IMG_SKIN, 0, 0, 16, 16, 0);
		int corner[] = new int[4];
		int[] cornerTr = {0, 4, 2, 5};          // TL, TR (mirror), BR (rot180), BL (flip)
		for (int i = 0; i < 4; i++)
			corner[i] = item(IMG_SKIN, 16, 0, 16, 16, cornerTr[i]);
		int hbar = item(IMG_SKIN, 32, 0, 16, 4, 0);
		int vbar = item(IMG_SKIN, 48, 0, 4, 16, 0);
		int[] arrowTr = {0, 4, 3, 1};           // left, right, up (rot90), down (rot270)
		int[] arrowParts = new int[4];
		for (int i = 0; i < 4; i++)
			arrowParts[i] = part(item(IMG_SKIN, 52, 0, 10, 10, arrowTr[i]), 0, 0);
		// border frame: corners TL,TR,BR,BL then edges top,left,bottom,right, drawn inside the box
		int fBorder = frame(part(corner[0], 8, 8), part(corner[1], -8, 8), part(corner[2], -8, -8), part(corner[3], 8, -8),
				part(hbar, 8, 2), part(vbar, 2, 8), part(hbar, 8, -2), part(vbar, -2, 8));
		int fArrows = frame(arrowParts);
		int fTile = frame(part(tile, 8, 8));    // tiles are laid from their top-left corner
		ui[2] = new short[][] {s(IMG_SKIN), s(fBorder, fBorder, fBorder, fBorder, fArrows, fTile)};

		// image 1: title menu labels (UI 4 frames 0-6) and sound choices (frames 7-10)
		String[] menu = {"新游戏", "继续游戏", "音乐", "帮助", "关于", "退出游戏"};
		int[] menuFill = {0xB03020, 0x2060B0, 0x208040, 0x806020, 0x6040A0, 0x505050};
		String[] sound = {"小", "中", "大", "关"};  // volume 30, 65, 100, off
		int[] soundFill = {0x90D0FF, 0xA0E090, 0xFFD060, 0xC0C0C0};
		b = image(80, 24 * 6 + 20);
		g = gfx(b);
		int[] f = new int[11];
		for (int i = 0; i < 6; i++) {
			label(g, 0, i * 24, 80, 24, menuFill[i], 0xFFFFFF, menu[i], 16);
			// drawn at (160,215): centre on the touch box (118,208 84x26); frame 2 is also the sound screen title
			f[i < 5 ? i : 6] = frame(part(item(IMG_MENU, 0, i * 24, 80, 24, 0), 0, 6));
		}
		f[5] = fAnchor;                         // "more games", never shown
		for (int i = 0; i < 4; i++) {
			label(g, i * 20, 144, 20, 20, soundFill[i], 0x000000, sound[i], 14);
			// drawn at (160,105): centre on the touch box (146,102 24x20) between the arrows
			f[7 + i] = frame(part(item(IMG_MENU, i * 20, 144, 20, 20, 0), 0, 8));
		}
		img[IMG_MENU] = png(b);
		ui[4] = new short[][] {s(IMG_MENU), s(f)};

		// image 2: title background (UI 1), drawn at the screen centre on white
		b = image(240, 120);
		g = gfx(b);
		label(g, 0, 0, 240, 120, 0x203060, 0xFFD040, "标题画面", 32);
		img[IMG_TITLE] = png(b);
		ui[1] = new short[][] {s(IMG_TITLE), s(frame(part(item(IMG_TITLE, 0, 0, 240, 120, 0), 0, -20)))};

		// UI 0: splash gate only, nothing drawn
		ui[0] = new short[][] {s(), s(fAnchor)};

		// one inert object (the count byte 0 would mean 256)
		objSpeed.add(0);
		objRows.add(new short[0][]);
	}

	// ---- datasets: types has one char per column, 'S' string or 'I' int ----
	static byte[] dataset(String[] labels, String types, Object[][] rows) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		int nc = types.length(), ns = 0, ni = 0;
		o.writeShort(nc);
		o.writeShort(rows.length);
		for (String l : labels)
			o.writeUTF(l);
		for (int c = 0; c < nc; c++)
			o.writeInt(types.charAt(c) == 'S' ? (ns++) << 8 : 0x20000001 | (ni++) << 8);
		o.writeShort(ns);
		o.writeShort(ni);
		for (Object[] r : rows) {
			for (int c = 0; c < nc; c++)
				if (types.charAt(c) == 'S')
					o.writeUTF((String) r[c]);
			for (int c = 0; c < nc; c++)
				if (types.charAt(c) != 'S')
					o.writeInt((Integer) r[c]);
		}
		return bo.toByteArray();
	}

	static void data() throws IOException {
		// set 0 skills: read (and dropped) by the constructor; rows come with the game screens
		sets[0] = dataset(new String[] {"name", "action", "arg", "energy", "timer", "links", "nav", "desc", "scale", "maxLevel", "needs", "text"},
				"SIIIISSSIISS", new Object[0][]);
	}

	// ---- writers ----
	static void list(DataOutputStream o, int[] v) throws IOException {
		o.writeShort(v.length);
		for (int x : v)
			o.writeInt(x);
	}

	static void list(DataOutputStream o, short[] v) throws IOException {
		o.writeShort(v.length);
		for (short x : v)
			o.writeShort(x);
	}

	// concatenates blobs; a missing id is empty in place, or points at the end of the file (read fails, caught)
	static int[] pack(byte[][] blobs, ByteArrayOutputStream out, boolean eof) {
		int[] off = new int[blobs.length];
		for (int i = 0; i < blobs.length; i++) {
			off[i] = out.size();
			if (blobs[i] != null)
				out.write(blobs[i], 0, blobs[i].length);
		}
		for (int i = 0; i < blobs.length; i++)
			if (blobs[i] == null && eof)
				off[i] = out.size();
		return off;
	}

	static void write(File dir, String name, byte[] data) throws IOException {
		Files.write(new File(dir, name).toPath(), data);
		System.out.println(name + " " + data.length);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		File dir = new File(args.length > 0 ? args[0] : "src/main/assets");
		dir.mkdirs();
		pickFont();
		strings();
		art();
		data();

		// resimg.png: short length + PNG per slot, offsets ascending; unused slots are empty in place
		byte[][] ent = new byte[NIMG][];
		for (int i = 0; i < NIMG; i++)
			if (img[i] != null) {
				ByteArrayOutputStream e = new ByteArrayOutputStream();
				DataOutputStream o = new DataOutputStream(e);
				o.writeShort(img[i].length);
				o.write(img[i]);
				ent[i] = e.toByteArray();
			}
		ByteArrayOutputStream bi = new ByteArrayOutputStream();
		int[] imgOff = pack(ent, bi, false);

		// resUI.bin: S-list short image ids, S-list short frame ids
		byte[][] uis = new byte[ui.length][];
		for (int i = 0; i < ui.length; i++)
			if (ui[i] != null) {
				ByteArrayOutputStream e = new ByteArrayOutputStream();
				DataOutputStream o = new DataOutputStream(e);
				list(o, ui[i][0]);
				list(o, ui[i][1]);
				uis[i] = e.toByteArray();
			}
		ByteArrayOutputStream bu = new ByteArrayOutputStream();
		int[] uiOff = pack(uis, bu, true);

		ByteArrayOutputStream bd = new ByteArrayOutputStream();
		int[] setOff = pack(sets, bd, true);

		// res.png: header, offset tables, strings, scripts, draw items, frames, objects
		ByteArrayOutputStream br = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(br);
		int[][] pos = {{}, setOff, {}, imgOff, uiOff, new int[maps.size()]};   // [2] resFiles: none; [5] only its length counts
		o.writeInt(pos.length << 24);                      // table count, no device block
		for (int[] t : pos)
			list(o, t);
		o.writeUTF("gen");
		o.writeShort(STR.length);
		for (String t : STR)
			o.writeUTF(t);
		list(o, gameScript);
		list(o, areas);
		list(o, new short[0]);                             // nUIRplcmt
		o.writeShort(items.size() / 2);
		for (int x : items)
			o.writeInt(x);
		o.writeShort(frames.size());
		for (int[] fr : frames)
			list(o, fr);
		o.writeByte(objSpeed.size());
		for (int i = 0; i < objSpeed.size(); i++) {
			o.writeInt(objSpeed.get(i));
			o.writeByte(objRows.get(i).length);
			for (short[] r : objRows.get(i))
				list(o, r);
		}

		write(dir, "res.png", br.toByteArray());
		write(dir, "resimg.png", bi.toByteArray());
		write(dir, "resUI.bin", bu.toByteArray());
		write(dir, "resDataSets.bin", bd.toByteArray());
		for (int i = 0; i < maps.size(); i++)
			write(dir, "resmap" + i + ".bin", maps.get(i));
		write(dir, "infun.png", logo());
		write(dir, "0.mid", tune());
		write(dir, "sina60.png", testImage());
	}

	// splash logo, centred on white
	static byte[] logo() throws IOException {
		BufferedImage b = image(160, 80);
		label(gfx(b), 0, 0, 160, 80, 0xE06000, 0xFFFFFF, "LOGO", 32);
		return png(b);
	}

	// test MIDlet image: blue with a yellow block and word on the left, so a mirrored copy differs
	static byte[] testImage() throws IOException {
		BufferedImage b = new BufferedImage(240, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = gfx(b);
		g.setColor(new Color(0x2040C0));
		g.fillRect(0, 0, 240, 60);
		g.setColor(new Color(0xFFD000));
		g.fillRect(0, 0, 60, 60);
		text(g, 70, 0, 100, 40, 0xFFD000, "TEST", 28);
		return png(b);
	}

	// title tune: format 0 MIDI, 120 bpm, two bars of quarter notes that loop cleanly
	static byte[] tune() throws IOException {
		int[] notes = {72, 76, 79, 76, 77, 74, 71, 72};
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		t.write(new byte[] {0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20});  // tempo 500000 us
		t.write(new byte[] {0, (byte) 0xC0, 0});                               // piano
		for (int n : notes)
			t.write(new byte[] {0, (byte) 0x90, (byte) n, 100, 96, (byte) 0x80, (byte) n, 64});
		t.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeBytes("MThd");
		o.writeInt(6);
		o.writeShort(0);
		o.writeShort(1);
		o.writeShort(96);                       // ticks per quarter
		o.writeBytes("MTrk");
		o.writeInt(t.size());
		t.writeTo(o);
		return b.toByteArray();
	}

	// a font that draws the Chinese labels
	static void pickFont() {
		String probe = "新游戏继续音乐帮助关于退出小中大关标题画面";
		List<String> names = new ArrayList<>(List.of("WenQuanYi Zen Hei", "Noto Sans CJK SC", "SansSerif"));
		names.addAll(List.of(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
		for (String n : names) {
			Font f = new Font(n, Font.PLAIN, 16);
			if (f.canDisplayUpTo(probe) == -1) {
				font = f;
				return;
			}
		}
		throw new IllegalStateException("no font with Chinese glyphs: apt-get install fonts-wqy-zenhei");
	}
}
