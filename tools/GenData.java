// Generates the game data of jdev.CatMID (and the test image of org.briviro.test) in its
// plainest working form. Formats follow the loaders in jdev/CatDisp.java.
// Run: java tools/GenData.java src/main/assets
// Needs JDK 17 and a font with Chinese glyphs (Debian: apt-get install fonts-wqy-zenhei).
//
// Contents: the title screens; New game's intro (map 36); the town (map 1) with a villager,
// a trainer, a merchant, a recorder (save point) and the elder (task); the outskirts (map 2);
// the in-game menus, the HUD and the on-screen pad. The tables below (strings, datasets,
// objects, maps) are lists meant to be extended.

import java.awt.BasicStroke;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class GenData {

	// ---- strGameData (res.png), one entry per index ----
	static final String[] STR = new String[37];

	// StrWords = strGameData[8], one line each; "-" = not used (an empty line would stop the split)
	static final String[] WORDS = new String[105];

	static void strings() {
		Arrays.fill(STR, "");
		Arrays.fill(WORDS, "-");
		// [1] system menu: save, load, music (drawn by the code), help, back to title
		STR[1] = "保存游戏\n读取游戏\n音乐\n游戏帮助\n返回标题";
		// [2] paid shop rows: energy, experience, gold (each with two options in [33..35]), level up, auto heal, bag
		STR[2] = "能量补给\n经验加成\n金币礼包\n快速升级\n自动补血\n背包扩充";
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
			"点击右上角的菜单按钮打开菜单",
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
			"在记录员处可以免费保存游戏",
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
			"在此保存游戏吗？",    // 9 save here? (save point)
			"此存档为空！");       // 10 empty slot
		STR[6] = "确定返回标题画面吗？未保存的进度将会丢失。";
		// [7] map names, line = map id; [36] suggested level per map id ("0" hides it)
		String[] names = new String[37], level = new String[37];
		Arrays.fill(names, "？？？");
		Arrays.fill(level, "0");
		names[1] = "晨曦镇";
		names[2] = "城郊";
		names[36] = "序章";
		level[2] = "1";
		STR[7] = String.join("\n", names);
		STR[36] = String.join("\n", level);
		STR[9] = "地图%0读取失败";     // map load error
		// [10+id] task texts; line 2 gets the progress appended
		STR[10] = "【采集草药】\n村长需要草药为镇上的病人治病。\n草药\n地点：城郊";
		// task 1 (TASK_WOLVES): line 2 gets "   n/3" appended while it runs (NpcTask.getTasks, kind != 0)
		STR[11] = "【清剿野狼】\n卫兵队长请你赶走城郊的野狼。\n击败野狼\n地点：城郊\n奖励：200金币、100经验、3瓶小红药";
		// [30] purchase prompts, line = purchase id 0..18 (the code appends the price notice)
		STR[30] = String.join("\n",
			"购买超级能量：能量获得翻倍，上限提升到200。",
			"购买双倍能量槽：能量上限提升到200，并获得10瓶大蓝药。",
			"购买五倍经验：获得的经验变为五倍。",
			"购买双倍经验：获得的经验变为两倍。",
			"购买背包扩充：背包增加14格。",
			"开启随处存档：在任何地方都可以保存游戏。",
			"购买勇者礼包。",
			"购买快速升级：立即提升等级。",
			"购买三万金币。",
			"购买一万金币。",
			"购买复活：立即满血复活，并获得礼物。",
			"购买翅膀：可以随时在地图上飞行。",
			"重置技能：返还所有已分配的天赋点。",
			"开启宝箱：所有上锁的宝箱都可以打开。",
			"购买5个化气石。",
			"购买自动补血：生命低于一半时自动使用药品。",
			"直接合成装备。",
			"购买豪华礼包：一万金币和2个化气石。",
			"购买至尊礼包：一万五千金币、背包扩充和5个化气石。");
		// [31] title menu: new, continue, sound, help, about, quit (text is never drawn: the labels are images)
		STR[31] = "新游戏\n继续游戏\n音乐\n帮助\n关于\n退出游戏";
		// [33..35] options of the paid shop's energy, experience and gold rows
		STR[33] = "超级能量\n双倍能量槽";
		STR[34] = "五倍经验\n双倍经验";
		STR[35] = "三万金币\n一万金币";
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
		WORDS[49] = "确定";
		WORDS[50] = "装备";
		WORDS[51] = "使用";
		WORDS[52] = "附魔";
		WORDS[53] = "镶嵌";
		WORDS[54] = "丢弃";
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
		WORDS[96] = "请先学习该技能";
		WORDS[97] = "路人";
		WORDS[98] = "暂无任务";
		WORDS[99] = "升到";
		WORDS[100] = "级";
		WORDS[102] = "已装备：";
		WORDS[104] = "成功购买翅膀";
		STR[8] = String.join("\n", WORDS);
	}

	// ---- tables built by the code below ----
	static final int NIMG = 144;                  // resimg slots (freeImg reads 128..143)
	static byte[][] img = new byte[NIMG][];       // resimg entries
	static short[][][] ui = new short[30][][];    // UI set id -> {image ids, frame ids}
	static List<Integer> items = new ArrayList<>();
	static List<int[]> frames = new ArrayList<>();
	static List<Integer> objSpeed = new ArrayList<>();  // object id -> speed/class word
	static List<short[][]> objRows = new ArrayList<>(); // object id -> rows of frame ids
	static byte[][] maps = new byte[37][];        // map id -> resmap<id>.bin (ids 0..36, 36 = intro)
	static int[] gameScript;                      // nGameData (system script)
	static byte[][] sets = new byte[7][];         // resDataSets ids 0..6
	// nArea: 0 none, 1 player box, 2 NPC box, 3..6 player attack box facing down/right/up/left
	static int[] areas = {0, area(-6, -6, 6, 6), area(-7, -7, 7, 7),
			area(-10, 0, 10, 22), area(0, -10, 22, 10), area(-10, -22, 10, 0), area(-22, -10, 0, 10), /* issue 6: 7 all round, 8 the wolf king */
			area(-22, -22, 22, 22), area(-9, -9, 9, 9)};

	static int area(int l, int t, int r, int b) {
		return (l + 128) << 24 | (t + 128) << 16 | (r + 128) << 8 | (b + 128);
	}

	// draw item: region of image i, drawn centred, with a transform (0 none, 1 rot270, 2 rot180, 3 rot90, 4 mirror, 5 mirror+rot180)
	static int item(int i, int x, int y, int w, int h, int tr) {
		items.add((i << 24) | ((x + 2048) << 12) | (y + 2048));
		items.add((tr << 24) | (w << 12) | h);
		return items.size() / 2 - 1;
	}

	static int part(int item, int dx, int dy) {
		return (item << 20) | ((dx + 512) << 10) | (dy + 512);
	}

	// last word of an animation frame: frame delay multiplier, attack area, defence area
	static int marker(int freq, int att, int def) {
		return 0x80000000 | freq << 26 | att << 13 | def;
	}

	static int frame(int... parts) {
		frames.add(parts);
		return frames.size() - 1;
	}

	// a frame of invisible anchors at screen points (x, y), relative to the screen centre (160, 120)
	static int anchors(int... xy) {
		int[] p = new int[xy.length / 2];
		for (int i = 0; i < p.length; i++)
			p[i] = part(0, xy[2 * i] - 160, xy[2 * i + 1] - 120);
		return frame(p);
	}

	static int object(int speed, short[]... rows) {
		objSpeed.add(speed);
		objRows.add(rows);
		return objSpeed.size() - 1;
	}

	static short[] s(int... v) {
		short[] r = new short[v.length];
		for (int i = 0; i < v.length; i++)
			r[i] = (short) v[i];
		return r;
	}

	// the same frame n times (an animation row that holds still)
	static short[] hold(int frame, int n) {
		short[] r = new short[n];
		Arrays.fill(r, (short) frame);
		return r;
	}

	// ---- art ----
	static Font font, sharp;
	static boolean crisp;                         // no antialiasing (few colours, small PNGs)

	static Font font(int size) {
		return font.deriveFont(Font.PLAIN, (float) size);
	}

	static BufferedImage image(int w, int h) {
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}

	static Graphics2D gfx(BufferedImage b) {
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	// a rounded box with a centred word
	static void label(Graphics2D g, int x, int y, int w, int h, int fill, int ink, String word, int size) {
		g.setColor(new Color(fill, true));
		g.fillRoundRect(x, y, w, h, 8, 8);
		text(g, x, y, w, h, ink, word, size);
	}

	static void text(Graphics2D g, int x, int y, int w, int h, int ink, String word, int size) {
		// 12 px words come from the font's bitmaps when it has them (sharp, and the image keeps few colours)
		boolean bitmap = size == 12 && sharp != null;
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, bitmap || crisp ? RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
				: RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(bitmap ? sharp : font(size));
		g.setColor(new Color(ink));
		java.awt.FontMetrics m = g.getFontMetrics();
		g.drawString(word, x + (w - m.stringWidth(word)) / 2, y + (h - m.getHeight()) / 2 + m.getAscent());
	}

	static void fill(Graphics2D g, int rgb, int x, int y, int w, int h) {
		g.setColor(new Color(rgb, (rgb >>> 24) != 0));
		g.fillRect(x, y, w, h);
	}

	// writes a palette PNG when the image has at most 256 colours (much smaller), else 32-bit
	static byte[] png(BufferedImage b) throws IOException {
		java.util.LinkedHashMap<Integer, Integer> pal = new java.util.LinkedHashMap<>();
		int[] px = b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
		for (int i = 0; i < px.length && pal.size() <= 256; i++) {
			if (px[i] >>> 24 == 0)
				px[i] = 0;
			pal.putIfAbsent(px[i], pal.size());
		}
		if (pal.size() <= 256) {
			int n = pal.size();
			byte[] r = new byte[n], gr = new byte[n], bl = new byte[n], a = new byte[n];
			for (Map.Entry<Integer, Integer> e : pal.entrySet()) {
				int c = e.getKey(), i = e.getValue();
				r[i] = (byte) (c >> 16);
				gr[i] = (byte) (c >> 8);
				bl[i] = (byte) c;
				a[i] = (byte) (c >>> 24);
			}
			BufferedImage q = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_BYTE_INDEXED,
					new java.awt.image.IndexColorModel(8, n, r, gr, bl, a));
			byte[] d = ((java.awt.image.DataBufferByte) q.getRaster().getDataBuffer()).getData();
			for (int i = 0; i < px.length; i++)
				d[i] = (byte) (int) pal.get(px[i]);
			b = q;
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, "png", o);
		if (o.size() > 32767)
			throw new IOException("PNG over 32767 bytes");
		return o.toByteArray();
	}

	interface Painter {
		void paint(Graphics2D g, int x, int y);
	}

	// an image made of regions packed in rows; each region becomes a draw item
	static class Sheet {
		final int id, w;
		final BufferedImage b;
		final Graphics2D g;
		int x, y, rowH;

		Sheet(int id, int w, int h) {
			this.id = id;
			this.w = w;
			b = image(w, h);
			g = gfx(b);
		}

		int item(int iw, int ih, int tr, Painter p) {
			if (x + iw > w) {
				x = 0;
				y += rowH;
				rowH = 0;
			}
			if (y + ih > b.getHeight())
				throw new IllegalStateException("image " + id + " is full");
			p.paint(g, x, y);
			int it = GenData.item(id, x, y, iw, ih, tr);
			x += iw;
			rowH = Math.max(rowH, ih);
			return it;
		}

		int item(int iw, int ih, Painter p) {
			return item(iw, ih, 0, p);
		}

		void done() throws IOException {
			img[id] = png(b.getSubimage(0, 0, w, y + rowH));
		}
	}

	// resimg ids
	static final int IMG_SKIN = 0, IMG_MENU = 1, IMG_TITLE = 2, IMG_ICONS = 3, IMG_TILES = 4, IMG_SPRITES = 5, IMG_INTRO = 6;
	// frame ids other code may reuse
	static int fAnchor;

	// ---- the window skin (UI 2 uiMenu) and the title screens (UI 0, 1, 4) ----
	static void titleArt() throws IOException {
		// item 0: zero-size anchor (draws nothing)
		fAnchor = frame(part(item(0, 0, 0, 0, 0, 0), 0, 0));

		Sheet k = new Sheet(IMG_SKIN, 128, 64);
		int tile = k.item(16, 16, (g, x, y) -> fill(g, 0xF0DCA8, x, y, 16, 16));       // parchment
		// borders: corner 16x16 (L shape), bars 16x4 and 4x16; colours: window, menu, panel, inner panel
		int[] ink = {0x6B3A1E, 0x8B1A1A, 0xB08830, 0x9A7040};
		int[] fBorder = new int[4];
		int[] cornerTr = {0, 4, 2, 5};          // TL, TR (mirror), BR (rot180), BL (flip)
		for (int c = 0; c < 4; c++) {
			int col = ink[c];
			int corner = k.item(16, 16, (g, x, y) -> {
				fill(g, col, x, y, 16, 4);
				fill(g, col, x, y, 4, 16);
			});
			int hbar = k.item(16, 4, (g, x, y) -> fill(g, col, x, y, 16, 4));
			int vbar = k.item(4, 16, (g, x, y) -> fill(g, col, x, y, 4, 16));
			int[] p = new int[8];
			int[][] at = {{8, 8}, {-8, 8}, {-8, -8}, {8, -8}};
			for (int i = 0; i < 4; i++)
				p[i] = part(GenData.item(IMG_SKIN, itemX(corner), itemY(corner), 16, 16, cornerTr[i]), at[i][0], at[i][1]);
			// corners TL,TR,BR,BL then edges top,left,bottom,right, drawn inside the box
			p[4] = part(hbar, 8, 2);
			p[5] = part(vbar, 2, 8);
			p[6] = part(hbar, 8, -2);
			p[7] = part(vbar, -2, 8);
			fBorder[c] = frame(p);
		}
		// arrow pointing left, 10x10; the others by transform
		int arrow = k.item(10, 10, (g, x, y) -> {
			g.setColor(new Color(0xFF9900));
			g.fillPolygon(new int[] {x + 1, x + 9, x + 9}, new int[] {y + 5, y, y + 10}, 3);
		});
		int[] arrowTr = {0, 4, 3, 1};           // left, right, up (rot90), down (rot270)
		int[] arrowParts = new int[5];
		for (int i = 0; i < 4; i++)
			arrowParts[i] = part(GenData.item(IMG_SKIN, itemX(arrow), itemY(arrow), 10, 10, arrowTr[i]), 0, 0);
		// part 4: the item cell of bag and shop grids, 16x16
		arrowParts[4] = part(k.item(16, 16, (g, x, y) -> {
			fill(g, 0xFFF6DC, x, y, 16, 16);
			g.setColor(new Color(0x9A7040));
			g.drawRect(x, y, 15, 15);
		}), 0, 0);
		int fArrows = frame(arrowParts);
		int fTile = frame(part(tile, 8, 8));    // tiles are laid from their top-left corner
		// speaker ornament, continue marker, grid cursors (two blink colours)
		int fOrnament = frame(part(k.item(10, 10, (g, x, y) -> {
			g.setColor(new Color(0xD04020));
			g.fillPolygon(new int[] {x + 5, x + 10, x + 5, x}, new int[] {y, y + 5, y + 10, y + 5}, 4);
		}), 0, 0));
		int fMore = frame(part(k.item(10, 7, (g, x, y) -> {
			g.setColor(new Color(0xFF9900));
			g.fillPolygon(new int[] {x, x + 10, x + 5}, new int[] {y, y, y + 7}, 3);
		}), 0, 0), part(0, 0, 0));
		int[] fCursor = new int[2];
		for (int c = 0; c < 2; c++) {
			int col = c == 0 ? 0xFFE000 : 0xFF6000;
			fCursor[c] = frame(part(k.item(20, 20, (g, x, y) -> {
				g.setColor(new Color(col));
				g.setStroke(new BasicStroke(2));
				g.drawRect(x + 1, y + 1, 18, 18);
			}), 0, 0));
		}
		// the row of the shop menus (drawn with UI 5 frame 7)
		shopRow = k.item(100, 22, (g, x, y) -> label(g, x, y, 100, 22, 0xFFF6DC, 0, "", 12));
		k.done();
		// k: 0 window border, 1 menu border, 2/3 panel borders, 4 arrows and cell, 5 tile, 9 ornament, 10 continue, 11/12 cursor
		ui[2] = new short[][] {s(IMG_SKIN), s(fBorder[0], fBorder[1], fBorder[2], fBorder[3], fArrows, fTile,
				fBorder[0], fBorder[0], fBorder[0], fOrnament, fMore, fCursor[0], fCursor[1])};

		// image 1: title menu labels (UI 4 frames 0-6) and sound choices (frames 7-10)
		String[] menu = {"新游戏", "继续游戏", "音乐", "帮助", "关于", "退出游戏"};
		int[] menuFill = {0xB03020, 0x2060B0, 0x208040, 0x806020, 0x6040A0, 0x505050};
		String[] sound = {"小", "中", "大", "关"};  // volume 30, 65, 100, off
		int[] soundFill = {0x90D0FF, 0xA0E090, 0xFFD060, 0xC0C0C0};
		BufferedImage b = image(80, 24 * 6 + 20);
		Graphics2D g = gfx(b);
		int[] f = new int[11];
		for (int i = 0; i < 6; i++) {
			label(g, 0, i * 24, 80, 24, 0xFF000000 | menuFill[i], 0xFFFFFF, menu[i], 16);
			// drawn at (160,215): centre on the touch box (118,208 84x26); frame 2 is also the sound screen title
			f[i < 5 ? i : 6] = frame(part(item(IMG_MENU, 0, i * 24, 80, 24, 0), 0, 6));
		}
		f[5] = fAnchor;                         // "more games", never shown
		for (int i = 0; i < 4; i++) {
			label(g, i * 20, 144, 20, 20, 0xFF000000 | soundFill[i], 0x000000, sound[i], 14);
			// drawn at (160,105): centre on the touch box (146,102 24x20) between the arrows
			f[7 + i] = frame(part(item(IMG_MENU, i * 20, 144, 20, 20, 0), 0, 8));
		}
		img[IMG_MENU] = png(b);
		ui[4] = new short[][] {s(IMG_MENU), s(f)};

		// image 2: title background (UI 1), drawn at the screen centre on white
		b = image(240, 120);
		g = gfx(b);
		label(g, 0, 0, 240, 120, 0xFF203060, 0xFFD040, "标题画面", 32);
		img[IMG_TITLE] = png(b);
		ui[1] = new short[][] {s(IMG_TITLE), s(frame(part(item(IMG_TITLE, 0, 0, 240, 120, 0), 0, -20)))};

		// UI 0: splash gate only, nothing drawn; UI 6 and the weapon/head re-skin sets 9..29: no parts
		ui[0] = new short[][] {s(), s(fAnchor)};
		ui[6] = ui[0];
		for (int i = 9; i < 30; i++)
			ui[i] = ui[0];
	}

	static int shopRow;

	static int itemX(int it) {
		return ((items.get(2 * it) >> 12) & 0xfff) - 2048;
	}

	static int itemY(int it) {
		return (items.get(2 * it) & 0xfff) - 2048;
	}

	// ---- HUD, icons, number fonts and labels (UI 3 uiSTRole) ----
	// 3x5 pixel glyphs: digits, '%', '/', '+'
	static final String[] GLYPH = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001010010", "111101111101111",
			"111101111001111", "101001010100101", "001001010100100", "000010111010000"};

	static int glyph(Sheet k, int n, int scale, int rgb) {
		return k.item(3 * scale + 1, 5 * scale + 1, (g, x, y) -> {
			for (int i = 0; i < 15; i++)
				if (GLYPH[n].charAt(i) == '1')
					fill(g, 0xFF000000 | rgb, x + i % 3 * scale, y + i / 3 * scale, scale, scale);
		});
	}

	// glyph set as frame parts 0..12, each centred at (dx, dy) from the drawing point
	static int[] digits(Sheet k, int scale, int rgb, int dx, int dy) {
		int[] p = new int[13];
		for (int i = 0; i < 13; i++)
			p[i] = part(glyph(k, i, scale, rgb), dx, dy);
		return p;
	}

	// a small square icon with a word
	static int icon(Sheet k, int size, int fill, int ink, String word) {
		return k.item(size, size, (g, x, y) -> label(g, x, y, size, size, 0xFF000000 | fill, ink, word, size >= 14 ? 12 : size - 3));
	}

	static int[] cat(int[] a, int... b) {
		int[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static void hudArt() throws IOException {
		Sheet k = new Sheet(IMG_ICONS, 256, 256);
		int[] fr = new int[21];
		Arrays.fill(fr, fAnchor);
		// 0: the HUD at the top left; parts 4-6 are the top-left corners of the HP, energy and exp bars
		int hud = k.item(92, 27, (g, x, y) -> {
			g.setColor(new Color(0x80201010, true));   // an outline: the bars are drawn before it
			g.setStroke(new BasicStroke(2));
			g.drawRoundRect(x + 1, y + 1, 90, 25, 8, 8);
			fill(g, 0x80201010, x + 2, y + 2, 15, 23);
			text(g, x + 2, y + 2, 14, 10, 0xFF8080, "血", 10);
			text(g, x + 2, y + 11, 14, 8, 0x80C0FF, "气", 8);
			text(g, x + 2, y + 18, 14, 8, 0xFFE080, "经", 8);
		});
		fr[0] = frame(part(hud, 2 + 46 - 160, 2 + 13 - 120), part(0, 0, 0), part(0, 0, 0), part(0, 0, 0),
				part(0, 20 - 160, 5 - 120), part(0, 20 - 160, 14 - 120), part(0, 20 - 160, 21 - 120));
		// 1: bar fills (HP, energy, exp), drawn from the bar's top-left corner
		fr[1] = frame(part(k.item(61, 5, (g, x, y) -> fill(g, 0xFFE03030, x, y, 61, 5)), 30, 2),
				part(k.item(58, 3, (g, x, y) -> fill(g, 0xFF3080FF, x, y, 58, 3)), 29, 1),
				part(k.item(54, 2, (g, x, y) -> fill(g, 0xFFFFD040, x, y, 54, 2)), 27, 1));
		// 2, 3: name plates of story dialogs, right and left
		int plate = k.item(86, 20, (g, x, y) -> label(g, x, y, 86, 20, 0xFFF0DCA8, 0, "", 10));
		fr[2] = frame(part(plate, -43, -12));
		fr[3] = frame(part(plate, 43, -12));
		// 5: soft buttons (OK, back), the pointing hand, the "equipped" mark
		fr[5] = frame(part(k.item(30, 16, (g, x, y) -> label(g, x, y, 30, 16, 0xFF2E7D32, 0xFFFFFF, "确定", 12)), 7, 9),
				part(k.item(30, 16, (g, x, y) -> label(g, x, y, 30, 16, 0xFFB71C1C, 0xFFFFFF, "返回", 12)), 7, 9),
				part(k.item(12, 12, (g, x, y) -> {
					g.setColor(new Color(0xFF4000));
					g.fillPolygon(new int[] {x, x + 12, x + 6}, new int[] {y, y + 6, y + 12}, 3);
				}), 0, 0),
				part(icon(k, 11, 0xE02020, 0xFFFFFF, "装"), 7, -7));
		// 6: small dark digits (glyph 13: the times sign of the quantity popup; 16-19: HP, attack, defence, crit)
		int[] p6 = cat(digits(k, 1, 0x3A1A0A, 2, 3), part(icon(k, 10, 0xFFF0DCA8 & 0xFFFFFF, 0x3A1A0A, "×"), 0, 0), part(0, 0, 0), part(0, 0, 0));
		String[] stat = {"血", "攻", "防", "暴"};
		int[] statFill = {0xD03030, 0xD07020, 0x3070D0, 0x9030C0};
		for (int i = 0; i < 4; i++)
			p6 = cat(p6, part(icon(k, 12, statFill[i], 0xFFFFFF, stat[i]), 0, 0));
		fr[6] = frame(p6);
		// 7: big red digits (damage, combo); 12: orange; 17/18: green/red (gain/loss in the goods screen)
		fr[7] = frame(digits(k, 2, 0xE02020, 4, 6));
		fr[12] = frame(digits(k, 2, 0xFF9000, 4, 6));
		fr[17] = frame(digits(k, 1, 0x10A020, 2, 3));
		fr[18] = frame(digits(k, 1, 0xD01010, 2, 3));
		// 8: skill icons 0..16, 17 slot, 18-20 buffs, 21 "not enough energy" shade
		int[] p8 = new int[22];
		for (int i = 0; i < 17; i++)
			p8[i] = part(icon(k, 16, SKILL_COLOR[i % SKILL_COLOR.length], 0xFFFFFF, SKILLS[i][0].substring(0, 1)), 0, 0);
		p8[17] = part(k.item(20, 20, (g, x, y) -> {
			g.setColor(new Color(0x5A362C));
			g.setStroke(new BasicStroke(2));
			g.drawOval(x + 1, y + 1, 18, 18);
		}), 0, 0);
		String[] buff = {"空", "狂", "巨"};
		for (int i = 0; i < 3; i++)
			p8[18 + i] = part(icon(k, 16, 0x208080, 0xFFFFFF, buff[i]), 8, 8);
		p8[21] = part(k.item(16, 16, (g, x, y) -> fill(g, 0xA0404040, x, y, 16, 16)), 0, 0);
		fr[8] = frame(p8);
		// 9: item icons by type - 1 (types 1..13), 20: gold; centred 7 px right and down of the drawing point
		String[] kind = {"剑", "刀", "帽", "衣", "鞋", "戒", "链", "红", "蓝", "宝", "卷", "石", "草"};
		int[] kindFill = {0x707080, 0x606070, 0x8B5A2B, 0x6B8E23, 0x8B4513, 0xDAA520, 0xC0C0C0, 0xD02020, 0x2050D0,
				0x20A0A0, 0xC0A060, 0x505050, 0x30A030};
		int[] p9 = new int[21];
		for (int i = 0; i < 21; i++)
			p9[i] = part(0, 0, 0);
		for (int i = 0; i < kind.length; i++)
			p9[i] = part(icon(k, 14, kindFill[i], 0xFFFFFF, kind[i]), 7, 7);
		p9[20] = part(k.item(14, 14, (g, x, y) -> {
			g.setColor(new Color(0xFFC820));
			g.fillOval(x, y, 14, 14);
			text(g, x, y, 14, 14, 0x805000, "金", 12);
		}), 7, 7);
		fr[9] = frame(p9);
		// 10: title medals 0..7, 8 "none"
		int[] p10 = new int[9];
		for (int i = 0; i < 8; i++) {
			int col = TITLE_COLOR[i];
			String w = TITLE_WORD[i];
			p10[i] = part(k.item(16, 16, (g, x, y) -> {
				g.setColor(new Color(col));
				g.fillOval(x, y, 16, 16);
				text(g, x, y, 16, 16, 0xFFFFFF, w, 12);
			}), 0, 0);
		}
		p10[8] = part(icon(k, 16, 0x909090, 0xFFFFFF, "无"), 0, 0);
		fr[10] = frame(p10);
		// 15: world map markers: player, task, vendor, boss
		String[] mark = {"我", "任", "商", "王"};
		int[] markFill = {0x2060E0, 0xE0A000, 0x20A040, 0xC02020};
		int[] p15 = new int[4];
		for (int i = 0; i < 4; i++)
			p15[i] = part(icon(k, 14, markFill[i], 0xFFFFFF, mark[i]), 0, 0);
		fr[15] = frame(p15);
		// 16: status screen labels: level, title, HP, energy, attack, defence, magic defence, points, hit, dodge, crit
		String[] lab = {"等级", "称号", "生命", "能量", "攻击", "防御", "魔防", "点数", "命中", "闪避", "暴击"};
		int[] p16 = new int[lab.length];
		for (int i = 0; i < lab.length; i++) {
			String w = lab[i];
			p16[i] = part(k.item(28, 14, (g, x, y) -> label(g, x, y, 28, 14, 0xFF8B5A2B, 0xFFF0C0, w, 12)), 13, 3);
		}
		fr[16] = frame(p16);
		// 20: HUD ornaments: the flight slot's word, the menu button in the top-right corner (tap: menu)
		fr[20] = frame(part(k.item(20, 14, (g, x, y) -> label(g, x, y, 20, 14, 0xFF2060B0, 0xFFFFFF, "飞", 12)), 15, 10),
				part(k.item(28, 20, (g, x, y) -> label(g, x, y, 28, 20, 0xFFB03020, 0xFFFFFF, "菜单", 12)), 10, 8));
		// damage number layouts (UI 7 and 8): one spacer part per digit (its width is the advance), rising
		int spacer = GenData.item(IMG_ICONS, 0, 0, 7, 0, 0), bigSpacer = GenData.item(IMG_ICONS, 0, 0, 9, 0, 0);
		short[] f7 = new short[12], f8 = new short[8];
		for (int t = 0; t < 12; t++)
			f7[t] = (short) frame(part(spacer, 7, -2 * t), part(spacer, 14, -2 * t), part(spacer, 21, -2 * t),
					part(spacer, 28, -2 * t), part(spacer, 35, -2 * t));
		for (int t = 0; t < 8; t++)
			f8[t] = (short) frame(part(bigSpacer, 7, -3 * t), part(bigSpacer, 16, -3 * t), part(bigSpacer, 25, -3 * t),
					part(bigSpacer, 34, -3 * t), part(bigSpacer, 43, -3 * t));
		k.done();
		ui[3] = new short[][] {s(IMG_ICONS), s(fr)};
		ui[7] = new short[][] {s(), f7};
		ui[8] = new short[][] {s(), f8};
	}

	static final int[] SKILL_COLOR = {0xB03020, 0x2060B0, 0x208040, 0x806020, 0x6040A0, 0xA03070, 0x307080};
	static final int[] TITLE_COLOR = {0x8B4513, 0x6A5ACD, 0x2F4F4F, 0x000000, 0xB22222, 0x228B22, 0x1E90FF, 0xDAA520};
	static final String[] TITLE_WORD = {"兽", "传", "匪", "龙", "勇", "药", "骑", "玩"};

	// ---- layout anchors of the in-game screens (UI 5 uiSTStatus, frame = screen) ----
	// parts 0/1: window top-left and (right soft button x + 10, bottom); the buttons' touch boxes are
	// (73..93, 208..228) and (227..247, 208..228). Other parts follow each screen's touch geometry.
	static void screens() {
		int[] win = {4, 4, 247, 228};
		short[] f = new short[11];
		// 0 status: outer and inner panel, level/title/HP/energy, three stat rows (touch rows 71x24 from
		// (75, inner top + 9)), then hit/dodge/crit
		f[0] = (short) anchors(cat(win, 12, 12, 308, 204, 64, 60, 256, 176, 20, 18, 170, 18, 20, 36, 170, 36,
				75, 69, 146, 93, 75, 93, 146, 117, 75, 117, 146, 141, 170, 69, 241, 93, 170, 93, 241, 117, 170, 117, 241, 141));
		// 1 goods: top panel, bag box (7x3 cells of 20; touch origin follows the box width 160), portrait
		// box, six equipment slots (3 rows x 2), gold
		f[1] = (short) anchors(cat(win, 12, 10, 308, 100, 80, 104, 240, 204, 70, 14, 130, 96,
				28, 30, 52, 30, 28, 56, 52, 56, 28, 82, 52, 82, 236, 24));
		// 2 skills: panel, 17 skill nodes (node 12 is the screen centre), text strip
		int[] node = new int[34];
		for (int i = 0; i < 17; i++) {
			node[2 * i] = SKILL_AT[i][0] + 39;
			node[2 * i + 1] = SKILL_AT[i][1] + 58;
		}
		f[2] = (short) anchors(cat(cat(win, 12, 12, 308, 197, 12, 12, 308, 197), cat(node, 102, 206, 218, 224)));
		// 3 tasks, 4 world map
		f[3] = (short) anchors(cat(win, 20, 24, 300, 196));
		f[4] = (short) anchors(cat(win, 12, 12, 308, 200));
		// 5 titles: medal grid (4x2 cells of 37x23, so 148x46 inside a 5 px margin), text box
		f[5] = (short) anchors(cat(win, 81, 20, 239, 76, 40, 84, 280, 196));
		// 6 system: five rows of 26 from (84, top + 4)
		f[6] = (short) anchors(cat(win, 60, 58, 260, 196));
		// 7 paid shop: six rows of 26 from (91, top + 8); all parts are also the shops' menu rows
		int[] p7 = new int[5];
		int[] a7 = cat(win, 60, 26, 260, 194);
		for (int i = 0; i < 4; i++)
			p7[i] = part(0, a7[2 * i] - 160, a7[2 * i + 1] - 120);
		p7[4] = part(shopRow, 0, 12);
		f[7] = (short) frame(p7);
		// 8 main menu: panel, then the eight entries (top-left, bottom-right), 2 columns x 4 rows of
		// 74x32 cells from (90, top + 22)
		int[] m = cat(win, 80, 30, 240, 190);
		for (int i = 0; i < 8; i++)
			m = cat(m, 93 + 74 * (i % 2), 55 + 32 * (i / 2), 161 + 74 * (i % 2), 81 + 32 * (i / 2));
		f[8] = (short) anchors(m);
		f[9] = (short) anchors(win);
		// 10 shop grid: upper panel (7x2 cells; the arrows' touch boxes sit at y 36 and 105), description panel
		f[10] = (short) anchors(cat(win, 80, 48, 240, 128, 40, 134, 280, 200));
		ui[5] = new short[][] {s(IMG_SKIN), f};
	}

	// skill tree node positions on screen (node 12, where the screen opens, is fixed by the code)
	static final int[][] SKILL_AT = {{31, 30}, {76, 30}, {121, 30}, {166, 30}, {211, 30}, {256, 30},
			{31, 62}, {76, 62}, {166, 62}, {211, 62}, {256, 62}, {31, 94}, {121, 62}, {76, 94}, {166, 94}, {211, 94}, {121, 94}};

	// ---- sprites: people, effects, the intro's pictures ----
	// object ids (res.png): add new ones at the end
	static int OBJ_PLAYER, OBJ_HIT, OBJ_EFFECT, OBJ_SUN, OBJ_INTRO;
	static final int CLASS_NPC = 48 << 4, CLASS_SUN = 58 << 4;
	// people: name on the body, body colour; 0 is the player, the rest are NPCs (object ids in NPC_OBJ)
	static final String[] PEOPLE = {"勇", "民", "教", "商", "记", "长", "卫"};
	static final int[] PEOPLE_COLOR = {0x2060C0, 0x7A9A3A, 0xB03020, 0xC08020, 0x6040A0, 0x808080, 0x306070};
	static int[] NPC_OBJ = new int[PEOPLE.length];

	// a person 16x24 facing dir (0 down, 1 right, 2 up, 3 left), pose 0 standing, 1 stepping
	static void person(Graphics2D g, int x, int y, int body, String word, int dir, int pose) {
		fill(g, 0xFF000000 | body, x + 3, y + 9, 10, 10);
		fill(g, 0xFF3A2A1A, x + 4 + (pose == 1 ? -1 : 0), y + 19, 3, 5);
		fill(g, 0xFF3A2A1A, x + 9 + (pose == 1 ? 1 : 0), y + 19, 3, 5);
		g.setColor(new Color(dir == 2 ? 0x5A3A1A : 0xF0C8A0));
		g.fillOval(x + 4, y, 8, 9);
		g.setColor(Color.BLACK);
		if (dir == 0) {
			g.fillRect(x + 6, y + 4, 1, 2);
			g.fillRect(x + 9, y + 4, 1, 2);
		} else if (dir == 1)
			g.fillRect(x + 10, y + 4, 1, 2);
		else if (dir == 3)
			g.fillRect(x + 5, y + 4, 1, 2);
		text(g, x + 3, y + 9, 10, 10, 0xFFFFFF, word, 9);
	}

	static void sprites() throws IOException {
		Sheet k = new Sheet(IMG_SPRITES, 256, 256);
		int[][][] still = new int[PEOPLE.length][4][2];    // [person][dir][pose] -> item
		for (int p = 0; p < PEOPLE.length; p++)
			for (int d = 0; d < 4; d++)
				for (int q = 0; q < 2; q++) {
					int pp = p, dd = d, qq = q;
					still[p][d][q] = k.item(16, 24, (g, x, y) -> person(g, x, y, PEOPLE_COLOR[pp], PEOPLE[pp], dd, qq));
				}
		int slash = k.item(12, 12, (g, x, y) -> {
			g.setColor(new Color(0xFFFFFF));
			g.setStroke(new BasicStroke(2));
			g.drawArc(x, y, 12, 12, 0, 180);
		});
		int star = k.item(12, 12, (g, x, y) -> {
			g.setColor(new Color(0xFFE040));
			g.fillPolygon(new int[] {x + 6, x + 8, x + 12, x + 8, x + 6, x + 4, x, x + 4},
					new int[] {y, y + 4, y + 6, y + 8, y + 12, y + 8, y + 6, y + 4}, 8);
		});
		int[] ring = new int[4];
		for (int i = 0; i < 4; i++) {
			int r = 8 + 6 * i;
			ring[i] = k.item(2 * r, 2 * r, (g, x, y) -> {
				g.setColor(new Color(0xFFD040));
				g.setStroke(new BasicStroke(2));
				g.drawOval(x + 1, y + 1, 2 * r - 2, 2 * r - 2);
			});
		}
		int portrait = k.item(40, 48, (g, x, y) -> label(g, x, y, 40, 48, 0xFF402060, 0xFFFFFF, "母", 24));
		// the player: rows 0-3 idle, 4-7 walk, 8-11 hurt, 12-15 death, 16-19 magic, 20-31 three attack
		// steps, 44-47 collect, 48-51 flight; all other rows up to 84 stand still
		int[] idle = new int[4], walkA = new int[4], walkB = new int[4], hit = new int[4], fall = new int[4];
		int[][] atk = new int[4][3];
		int[][] slashAt = {{0, 10}, {12, -4}, {0, -18}, {-12, -4}};
		int pm = marker(1, 0, 1);
		for (int d = 0; d < 4; d++) {
			idle[d] = frame(part(still[0][d][0], 0, -4), pm);
			walkA[d] = frame(part(still[0][d][1], 0, -4), pm);
			walkB[d] = frame(part(still[0][d][0], 0, -5), pm);
			hit[d] = frame(part(still[0][d][0], 1, -4), part(star, 0, -10), pm);
			fall[d] = frame(part(GenData.item(IMG_SPRITES, itemX(still[0][d][0]), itemY(still[0][d][0]), 16, 24, 1), 0, 2), pm);
			atk[d][0] = frame(part(still[0][d][0], 0, -4), pm);
			atk[d][1] = frame(part(still[0][d][0], 0, -4), part(slash, slashAt[d][0], slashAt[d][1]), marker(1, 3 + d, 1));
			atk[d][2] = frame(part(still[0][d][0], 0, -4), pm);
		}
		short[][] rows = new short[85][];
		for (int r = 0; r < rows.length; r++) {
			int d = r % 4;
			if (r >= 4 && r < 8)
				rows[r] = s(walkA[d], walkB[d]);
			else if (r >= 8 && r < 12)
				rows[r] = s(hit[d], hit[d]);
			else if (r >= 12 && r < 16)
				rows[r] = hold(fall[d], 5);
			else if (r >= 20 && r < 32)
				rows[r] = s(atk[d][0], atk[d][1], atk[d][2]);
			else if (r >= 48 && r < 52)
				rows[r] = s(walkA[d], walkB[d]);
			else
				rows[r] = s(idle[d]);
		}
		// camera follow speed 8, class 1 (the player)
		// issue 6: rows the skill actions use (XObj.setAction): 40-43 dash (code 13), 52-55 sweep (18),
		// 76-79 guard buff (12/15/19, the buff starts on frame 1), 80 power strike (16, one row for all
		// directions), 81-84 finisher (9, row 81 + direction). Attack frames carry an attack area.
		int round = marker(1, AREA_ROUND, 1);
		for (int d = 0; d < 4; d++) {
			int stand = still[0][d][0];
			int cut = part(slash, slashAt[d][0], slashAt[d][1]);
			rows[40 + d] = s(frame(part(stand, 0, -4), pm), frame(part(stand, 0, -4), cut, marker(1, 3 + d, 1)),
					frame(part(stand, 0, -4), cut, marker(1, 3 + d, 1)), frame(part(stand, 0, -4), pm));
			rows[52 + d] = s(frame(part(stand, 0, -4), pm), frame(part(stand, 0, -4), part(ring[2], 0, -4), round),
					frame(part(stand, 0, -4), part(ring[3], 0, -4), pm));
			rows[76 + d] = s(frame(part(stand, 0, -4), part(ring[0], 0, -4), pm),
					frame(part(stand, 0, -4), part(ring[1], 0, -4), pm), frame(part(stand, 0, -4), part(ring[2], 0, -4), pm));
			rows[81 + d] = s(frame(part(stand, 0, -4), pm), frame(part(stand, 0, -4), part(ring[3], 0, -4), round),
					frame(part(stand, 0, -4), part(ring[3], 0, -4), pm));
		}
		rows[80] = s(frame(part(still[0][0][0], 0, -4), pm), frame(part(still[0][0][0], 0, -4), part(ring[1], 0, -4), round),
				frame(part(still[0][0][0], 0, -4), part(ring[2], 0, -4), round), frame(part(still[0][0][0], 0, -4), pm));
		OBJ_PLAYER = object(8 << 10 | 1 << 4, rows);
		// NPCs: class 48 (no AI), rows 0-3 facing down/right/up/left, defence box 2
		for (int p = 1; p < PEOPLE.length; p++) {
			short[][] r = new short[4][];
			for (int d = 0; d < 4; d++)
				r[d] = s(frame(part(still[p][d][0], 0, -4), marker(1, 0, 2)));
			NPC_OBJ[p] = object(CLASS_NPC, r);
		}
		// effects: hit flash; critical flash, level up, the portrait shown when the player dies
		OBJ_HIT = object(0, s(frame(part(star, 0, 0)), frame(part(star, 0, -2)), frame(part(star, 0, -4)),
				frame(part(star, 0, -6)), frame(part(star, 0, -8))));
		OBJ_EFFECT = object(0, s(frame(part(ring[0], 0, 0)), frame(part(ring[1], 0, 0)), frame(part(ring[2], 0, 0)),
				frame(part(ring[3], 0, 0)), frame(part(ring[2], 0, 0)), frame(part(ring[1], 0, 0))),
				s(frame(part(ring[0], 0, -8)), frame(part(ring[1], 0, -8)), frame(part(ring[2], 0, -8)), frame(part(ring[3], 0, -8))),
				s(frame(part(portrait, -24, -30))));
		// the weather overlay of "sunny" maps: nothing drawn
		OBJ_SUN = object(CLASS_SUN, s(fAnchor));
		k.done();
		intro();
		beasts();
	}

	// a four-legged beast w x h facing dir (0 down, 1 right, 3 left is the mirror of 1, 2 up), pose 0/1
	static void beastLook(Graphics2D g, int x, int y, int w, int h, int fur, int dark, int dir, int pose) {
		g.setColor(new Color(dark));
		int lg = pose == 1 ? 1 : 0;
		if (dir == 1) {
			g.fillRect(x + 3 + lg, y + h - 4, 2, 4);
			g.fillRect(x + 7 - lg, y + h - 4, 2, 4);
			g.fillRect(x + w - 9 + lg, y + h - 4, 2, 4);
			g.fillRect(x + w - 6 - lg, y + h - 4, 2, 4);
			g.setColor(new Color(fur));
			g.fillOval(x + 1, y + h / 3, w - h / 2, h / 2 + 1);
			g.fillOval(x + w - h / 2 - 1, y + 1, h / 2, h / 2);
			g.drawLine(x, y + h / 3 - 2, x + 3, y + h / 3 + 2);
			g.setColor(new Color(0xE02020));
			g.fillRect(x + w - 5, y + h / 5 + 1, 2, 2);
		} else {
			g.fillRect(x + w / 2 - 5 + lg, y + h - 4, 2, 4);
			g.fillRect(x + w / 2 + 3 - lg, y + h - 4, 2, 4);
			g.setColor(new Color(fur));
			g.fillOval(x + w / 2 - h / 3, y + 2, 2 * h / 3, h - 4);
			int hy = dir == 0 ? y + h / 2 : y;
			g.fillOval(x + w / 2 - h / 4, hy, h / 2, h / 2);
			if (dir == 0) {
				g.setColor(new Color(0xE02020));
				g.fillRect(x + w / 2 - 3, hy + h / 5, 2, 2);
				g.fillRect(x + w / 2 + 1, hy + h / 5, 2, 2);
			}
		}
	}

	// a beast object: rows 0-3 idle, 4-7 walk, 8-11 hurt, 12-15 death, 16-19 attack (frame 1 bites:
	// attack area 3 + dir), 20-23 idle (spare: an enemy skill would use them); defence box `box`
	static int beast(Sheet k, int w, int h, int fur, int dark, int box, int cls, int star, int bite) {
		int[][] look = new int[4][2];
		for (int q = 0; q < 2; q++) {
			int qq = q;
			int down = k.item(w, h, (g, x, y) -> beastLook(g, x, y, w, h, fur, dark, 0, qq));
			int side = k.item(w, h, (g, x, y) -> beastLook(g, x, y, w, h, fur, dark, 1, qq));
			int up = k.item(w, h, (g, x, y) -> beastLook(g, x, y, w, h, fur, dark, 2, qq));
			look[0][q] = down;
			look[1][q] = side;
			look[2][q] = up;
			look[3][q] = GenData.item(IMG_BEASTS, itemX(side), itemY(side), w, h, 4);
		}
		int dead = GenData.item(IMG_BEASTS, itemX(look[1][0]), itemY(look[1][0]), w, h, 2);
		int mk = marker(1, 0, box);
		int[][] lunge = {{0, 3}, {3, 0}, {0, -3}, {-3, 0}};
		int[][] biteAt = {{0, h / 2 + 4}, {w / 2 + 4, 0}, {0, -h / 2 - 4}, {-w / 2 - 4, 0}};
		short[][] rows = new short[24][];
		for (int d = 0; d < 4; d++) {
			rows[d] = s(frame(part(look[d][0], 0, -2), mk));
			rows[4 + d] = s(frame(part(look[d][1], 0, -2), mk), frame(part(look[d][0], 0, -3), mk));
			rows[8 + d] = s(frame(part(look[d][0], 1, -2), part(star, 0, -h / 2 - 4), mk),
					frame(part(look[d][0], -1, -2), part(star, 0, -h / 2 - 6), mk));
			rows[12 + d] = s(frame(part(look[d][0], 0, -2), mk), frame(part(dead, 0, 0), mk), frame(part(dead, 0, 1), mk));
			rows[16 + d] = s(frame(part(look[d][0], -lunge[d][0], -lunge[d][1] - 2), mk),
					frame(part(look[d][1], lunge[d][0], lunge[d][1] - 2), part(bite, biteAt[d][0], biteAt[d][1]), marker(1, 3 + d, box)),
					frame(part(look[d][0], 0, -2), mk));
			rows[20 + d] = rows[d];
		}
		return object(cls, rows);
	}

	static void beasts() throws IOException {
		Sheet k = new Sheet(IMG_BEASTS, 256, 128);
		int star = k.item(8, 8, (g, x, y) -> {
			g.setColor(new Color(0xFFE040));
			g.fillPolygon(new int[] {x + 4, x + 5, x + 8, x + 5, x + 4, x + 3, x, x + 3},
					new int[] {y, y + 3, y + 4, y + 5, y + 8, y + 5, y + 4, y + 3}, 8);
		});
		int bite = k.item(10, 8, (g, x, y) -> {
			g.setColor(Color.WHITE);
			g.setStroke(new BasicStroke(2));
			g.drawPolyline(new int[] {x, x + 3, x + 5, x + 7, x + 10}, new int[] {y, y + 7, y + 2, y + 7, y}, 5);
		});
		OBJ_WOLF = beast(k, 20, 14, 0xFF8A8A8A, 0xFF505050, 2, CLASS_WOLF, star, bite);
		OBJ_KING = beast(k, 26, 18, 0xFF7A3030, 0xFF301010, AREA_KING, CLASS_KING, star, bite);
		// the chest: row 0 shut (the create word faces it down), row 1 open (faces right); class 48, box 2
		int shut = k.item(16, 14, (g, x, y) -> {
			fill(g, 0xFF8B5A2B, x, y + 3, 16, 11);
			fill(g, 0xFF6B3A1B, x, y, 16, 5);
			fill(g, 0xFFFFD040, x + 6, y + 4, 4, 4);
		});
		int open = k.item(16, 14, (g, x, y) -> {
			fill(g, 0xFF8B5A2B, x, y + 5, 16, 9);
			fill(g, 0xFF3A2010, x + 1, y + 5, 14, 3);
			fill(g, 0xFF6B3A1B, x, y, 16, 3);
		});
		int cm = marker(1, 0, 2);
		OBJ_CHEST = object(CLASS_NPC, s(frame(part(shut, 0, 0), cm)), s(frame(part(open, 0, 0), cm)),
				s(frame(part(shut, 0, 0), cm)), s(frame(part(shut, 0, 0), cm)));
		// stun stars (class 54), drawn over a stunned enemy (XObj.draw looks the class up in nObjItem[1])
		OBJ_STUN = object(CLASS_STUN, s(frame(part(star, -5, 0), part(star, 5, -2)), frame(part(star, -4, -2), part(star, 4, 0))));
		k.done();
	}

	// the intro's scenes (map 36): one picture each, with something moving across it. Scenes 1-3 draw
	// their two caption lines themselves, 33 frames per line; the others show them as fading notices.
	static final String[] SCENE = {"序章", "巨龙", "勇士", "小镇", "启程"};
	static final int[] SCENE_FRAMES = {12, 66, 66, 66, 12};
	static final String[] CAPTION = {"序章", "很久很久以前，\n巨龙在北方的群山中苏醒。", "四方的勇士为讨伐巨龙而集结，\n却在出发的清晨消失无踪。",
			"多年以后，一个年轻人\n来到了勇士们集结过的小镇。", "他的冒险，\n就从这里开始。"};

	static void intro() throws IOException {
		crisp = true;
		Sheet k = new Sheet(IMG_INTRO, 220, 660);
		int[] back = {0x101840, 0x402010, 0x203040, 0x304020, 0x405060};
		short[][] scenes = new short[SCENE.length][];
		int mover = k.item(24, 12, (g, x, y) -> {
			g.setColor(new Color(0xE03020));
			g.fillPolygon(new int[] {x, x + 24, x + 12, x + 24}, new int[] {y + 6, y, y + 6, y + 12}, 4);
		});
		for (int i = 0; i < SCENE.length; i++) {
			int ii = i;
			int pic = k.item(220, 120, (g, x, y) -> {
				fill(g, 0xFF000000 | back[ii], x, y, 220, 120);
				g.setColor(new Color(0x606070));
				if (ii < 2)                         // mountains
					g.fillPolygon(new int[] {x, x + 60, x + 120, x + 170, x + 220, x + 220, x}, new int[] {y + 100, y + 50, y + 90, y + 40, y + 95, y + 120, y + 120}, 7);
				else if (ii == 2)                   // a row of warriors
					for (int j = 0; j < 6; j++)
						person(g, x + 20 + 32 * j, y + 80, PEOPLE_COLOR[j % PEOPLE_COLOR.length], "", 0, j % 2);
				else if (ii == 3)                   // houses
					for (int j = 0; j < 4; j++) {
						fill(g, 0xFFB04030, x + 14 + 52 * j, y + 78, 36, 30);
						g.setColor(new Color(0x702010));
						g.fillPolygon(new int[] {x + 8 + 52 * j, x + 32 + 52 * j, x + 56 + 52 * j}, new int[] {y + 78, y + 60, y + 78}, 3);
					}
				else {                              // a road towards the sunrise
					g.setColor(new Color(0xFFC040));
					g.fillOval(x + 90, y + 50, 40, 40);
					g.setColor(new Color(0xC8A878));
					g.fillPolygon(new int[] {x + 100, x + 120, x + 200, x + 20}, new int[] {y + 80, y + 80, y + 120, y + 120}, 4);
				}
				text(g, x, y, 220, 60, 0xFFD040, SCENE[ii], 32);
			});
			// six positions of the moving shape, each held for an equal share of the scene
			int[] pos = new int[6];
			for (int j = 0; j < 6; j++)
				pos[j] = frame(part(pic, 0, 0), part(mover, -90 + 36 * j, -40 + 6 * (j % 2)));
			short[] row = new short[SCENE_FRAMES[i]];
			for (int j = 0; j < row.length; j++)
				row[j] = (short) pos[j * 6 / row.length];
			scenes[i] = row;
		}
		k.done();
		crisp = false;
		OBJ_INTRO = object(0, scenes);
	}

	// ---- map tiles ----
	// tile value = index + 1; flags 0xF block the whole cell
	static final String TILE_CHARS = ".:#h~T";
	static final int[] TILE_FLAGS = {0, 0, 0xF, 0xF, 0xF, 0xF};
	static short[] tileTable;

	static void tiles() throws IOException {
		Sheet k = new Sheet(IMG_TILES, 96, 16);
		tileTable = new short[TILE_CHARS.length() * 2];
		Painter[] paint = {
			(g, x, y) -> { // grass
				fill(g, 0xFF58A040, x, y, 16, 16);
				fill(g, 0xFF70B850, x + 3, y + 4, 2, 2);
				fill(g, 0xFF70B850, x + 11, y + 10, 2, 2);
			},
			(g, x, y) -> { // road
				fill(g, 0xFFC8A878, x, y, 16, 16);
				fill(g, 0xFFB09060, x + 5, y + 7, 3, 2);
			},
			(g, x, y) -> { // wall
				fill(g, 0xFF807060, x, y, 16, 16);
				g.setColor(new Color(0x504030));
				g.drawRect(x, y, 7, 7);
				g.drawRect(x + 8, y + 8, 7, 7);
			},
			(g, x, y) -> { // house
				fill(g, 0xFFB04030, x, y, 16, 16);
				g.setColor(new Color(0x702010));
				g.drawLine(x, y + 8, x + 15, y + 8);
			},
			(g, x, y) -> { // water
				fill(g, 0xFF3070C0, x, y, 16, 16);
				g.setColor(new Color(0x80B0F0));
				g.drawLine(x + 2, y + 5, x + 7, y + 5);
				g.drawLine(x + 8, y + 11, x + 13, y + 11);
			},
			(g, x, y) -> { // tree
				fill(g, 0xFF58A040, x, y, 16, 16);
				g.setColor(new Color(0x206020));
				g.fillOval(x + 1, y, 14, 12);
				fill(g, 0xFF604020, x + 7, y + 11, 3, 5);
			}};
		for (int i = 0; i < paint.length; i++) {
			tileTable[2 * i] = (short) k.item(16, 16, paint[i]);
			tileTable[2 * i + 1] = (short) TILE_FLAGS[i];
		}
		k.done();
	}

	// ---- scripts: word = trigger << 28 | group << 24 | command << 20 | arguments ----
	// triggers
	static final int T_LOAD = 0, T_CREATE = 1, T_ON = 4, T_YES = 9, T_NO = 10, T_START = 12;
	// dialog styles
	static final int STORY = 1, TALK = 2;

	static int w(int tri, int grp, int cmd, int args) {
		return tri << 28 | grp << 24 | cmd << 20 | args;
	}

	static int info(int tri, int grp, int text, int style) {
		return w(tri, grp, 0, text << 14 | style << 10);
	}

	static int gomap(int tri, int grp, int map, int x, int y, int dir) {
		return w(tri, grp, 1, map << 14 | x << 8 | y << 2 | dir);
	}

	static int setGroup(int tri, int grp, int map, int item, int status) {
		return w(tri, grp, 3, map << 12 | item << 4 | status);
	}

	// id 1 opens a shop (x = shop type, data = sale area); id 7 is the save point
	static int market(int tri, int grp, int id, int data, int x, int y) {
		return w(tri, grp, 4, id << 17 | data << 12 | x << 6 | y);
	}

	static int level(int tri, int grp, int tag, int lvl, int charRow, int dir) {
		return w(tri, grp, 5, tag << 14 | lvl << 8 | charRow << 2 | dir);
	}

	// type 4 gold (count x 10), 5 item (dataset 5 row), 6 stackable (dataset 3 row >= 94), other equipment
	static int give(int tri, int grp, int obj, int count, int type) {
		return w(tri, grp, 6, obj << 13 | (count + 500) << 3 | type);
	}

	// id 0 experience, 1 skill points
	static int attr(int tri, int grp, int id, int value) {
		return w(tri, grp, 7, id << 14 | (value + 8000));
	}

	// type 1 offer (value 1), 2 check state, 4 check the goal, 6 set state
	static int task(int tri, int grp, int type, int task, int value, int check) {
		return w(tri, grp, 10, type << 16 | task << 11 | value << 3 | check);
	}

	static int ask(int tri, int grp, int text) {
		return w(tri, grp, 11, text << 15);
	}

	// ---- issue 6: the field ----
	static final int T_DEATH = 2;                        // fired by XObj.destory() when an object dies
	static final int IMG_BEASTS = 7;                     // resimg slot of the field's creatures and chest
	static final int CLASS_WOLF = 3 << 4, CLASS_KING = 14 << 4, CLASS_STUN = 54 << 4;
	static int OBJ_WOLF, OBJ_KING, OBJ_CHEST, OBJ_STUN;
	static final int AREA_ROUND = 7, AREA_KING = 8;     // nArea indices appended to areas[]
	static final int CH_WOLF = 7, CH_KING = 8, CH_CHEST = 9, CH_CAPTAIN = 10;   // set 1 rows
	static final int TASK_WOLVES = 1;                    // NpcMap: route {1,0} (room 1 -> 2), marker on room 2
	static final int WOLF_RESPAWN = 200;                 // ticks of 50 ms (TIMER on the dead object)
	// skill action codes (set 0 col 1, GamesData.Fin_UsedSkill) and energy costs (col 3, XPlayer.TakeEnergy)
	//                                  0   1   2   3  4   5  6   7   8   9  10  11  12 13  14  15  16
	static final int[] SKILL_ACTION = {0, 10, 19, 16, 0, 18, 0, 13, 18, 9, 13, 10, 12, 0, 18, 15, 13, 0, 0, 0, 0, 0};
	static final int[] SKILL_ENERGY = {0, 10, 20, 25, 0, 20, 0, 15, 20, 60, 25, 10, 20, 0, 30, 30, 0, 0, 0, 0, 0, 0};

	// CMD_TIMER: on the object whose script runs, a countdown in ticks; at 0 XObj.reset() revives it
	static int timer(int tri, int grp, int ticks) {
		return w(tri, grp, 2, ticks);
	}

	// ---- datasets: types has one char per column: 'S' string, 'I' int, 'H' and 'B' unsigned 16 and 8
	// bits, packed into shared ints (the format word gives each column its int, bit offset and width) ----
	static byte[] dataset(String[] labels, String types, Object[][] rows) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		int nc = types.length(), ns = 0, ni = -1, bit = 32;
		int[] fmt = new int[nc];
		for (int c = 0; c < nc; c++) {
			char t = types.charAt(c);
			int width = t == 'B' ? 8 : t == 'H' ? 16 : 32;
			if (t == 'S') {
				fmt[c] = ns++ << 8;
				continue;
			}
			if (bit + width > 32) {
				ni++;
				bit = 0;
			}
			fmt[c] = 1 | ni << 8 | bit << 16 | width << 24;
			bit += width;
		}
		o.writeShort(nc);
		o.writeShort(rows.length);
		for (String l : labels)
			o.writeUTF(l);
		for (int f : fmt)
			o.writeInt(f);
		o.writeShort(ns);
		o.writeShort(ni + 1);
		for (Object[] r : rows) {
			if (r.length != nc)
				throw new IllegalStateException("row of " + r.length + " columns: " + Arrays.toString(r));
			int[] v = new int[ni + 1];
			for (int c = 0; c < nc; c++)
				if (types.charAt(c) == 'S')
					o.writeUTF((String) r[c]);
				else {
					int x = (Integer) r[c], width = fmt[c] >>> 24;
					if (width < 32 && (x < 0 || x >= 1 << width))
						throw new IllegalStateException(labels[c] + " = " + x + " does not fit");
					v[fmt[c] >> 8 & 0xff] |= width < 32 ? x << (fmt[c] >> 16 & 0xff) : x;
				}
			for (int x : v)
				o.writeInt(x);
		}
		return bo.toByteArray();
	}

	static Object[] row(Object... v) {
		return v;
	}

	// skills 0..21: name, description; the tree shows 0..16 (SKILL_AT). Types (passive or not) and
	// effects are the code's; the action column stays 0 (no action) until battle data exists.
	static final String[][] SKILLS = {{"体魄", "永久提高生命上限。"}, {"格挡", "举盾格挡敌人的攻击。"}, {"气盾", "以气护体，减少受到的伤害。"},
			{"重击", "全力一击，造成大量伤害。"}, {"狂怒", "永久提高攻击伤害。"}, {"旋风", "挥舞武器攻击周围的敌人。"}, {"贪婪", "打怪获得更多金币。"},
			{"冲锋", "向前冲刺并撞开敌人。"}, {"回旋", "回身横扫身后的敌人。"}, {"龙啸", "发出龙啸震慑敌人。"}, {"裂风", "斩出风刃攻击远处的敌人。"},
			{"反击", "受到攻击时立刻反击。"}, {"守护", "召唤龙魂守护自己。"}, {"聚气", "攻击时更快地积攒能量。"}, {"震地", "重踏地面震晕敌人。"},
			{"龙血", "激发龙血，连续攻击。"}, {"一闪", "消耗化气石，瞬间斩出一刀。"}, {"龙牙", "龙牙突刺。"}, {"龙尾", "龙尾横扫。"},
			{"狂龙", "狂龙之力。"}, {"巨龙", "巨龙之力。"}, {"护体", "护体之力。"}};
	// tree links: the node each node hangs from (-1: a root)
	static final int[] SKILL_PARENT = {6, 7, 12, 8, 9, 10, -1, -1, -1, -1, -1, 6, -1, 7, 8, 9, 12};

	static int skillAt(int x, int y) {
		for (int i = 0; i < 17; i++)
			if (SKILL_AT[i][0] == x && SKILL_AT[i][1] == y)
				return i;
		return -1;
	}

	static void data() throws IOException {
		// set 0 skills
		Object[][] skills = new Object[SKILLS.length][];
		for (int i = 0; i < SKILLS.length; i++) {
			String links = "", nav = "", needs = "-1/0%-1/0";
			if (i < 17) {
				if (SKILL_PARENT[i] >= 0) {
					links = SKILL_PARENT[i] + "/0";
					needs = SKILL_PARENT[i] + "/1%-1/0";
				}
				// cursor moves: down/right/up/left neighbours on the grid, or stay
				int x = SKILL_AT[i][0], y = SKILL_AT[i][1];
				int[][] step = {{0, 32}, {45, 0}, {0, -32}, {-45, 0}};
				StringBuilder b = new StringBuilder();
				for (int[] st : step) {
					int n = skillAt(x + st[0], y + st[1]);
					b.append(b.length() > 0 ? "/" : "").append(n >= 0 ? n : i);
				}
				nav = b.toString();
			}
			skills[i] = row(SKILLS[i][0], SKILL_ACTION[i], 0, SKILL_ENERGY[i], 2, links, nav, SKILLS[i][1], 50, 5, needs, SKILLS[i][1]);
		}
		sets[0] = dataset(new String[] {"name", "action", "arg", "energy", "timer", "links", "nav", "desc", "scale", "maxLevel", "needs", "text"},
				"SBBBBSSSBBSS", skills);

		// set 1 characters (row = character row of SET_LEVEL; row 0 is the player)
		String[] people = {"勇者", "村民", "教官", "商人", "记录员", "村长", "卫兵"};
		Object[][] chars = new Object[people.length][];
		for (int i = 0; i < people.length; i++)
			chars[i] = i == 0
					// HP 100, energy 100, STR 10, DEF 5, VIT 5, frame delay 2, step 4 px, skill 16 at level 1, growth 5%, crit 5%
					? row(people[i], 0, 100, 100, 10, 5, 5, 0, 0, 0, 0, 2, 4, 0, 0, 0, 0, 0, 0, 0, "", 0, "16%1", 5, 5)
					: row(people[i], 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, "", 0, "", 0, 0);
		// issue 6: the field's characters. Columns: name, ai (abcd: b = 2 attacks), HP, energy, STR, DEF, VIT,
		// damage min/max, defence %, AI range (cells), frame delay, step (px/tick), drops (13 gold factor,
		// 14/15 furnishment row + 1, 16-18 set-5 item row + 1), exp, attacks (set 2 ids % chances 0-9), wait,
		// skills, growth %, crit %
		chars = Arrays.copyOf(chars, CH_CAPTAIN + 1);
		chars[CH_WOLF] = row("野狼", 200, 20, 0, 0, 0, 0, 2, 4, 0, 4, 2, 3, 2, 95, 98, 1, 1, 1, 35, "0%9", 5, "", 0, 3);
		chars[CH_KING] = row("狼王", 200, 60, 0, 0, 0, 0, 4, 7, 10, 5, 2, 3, 6, 96, 96, 1, 1, 1, 80, "1%9", 3, "", 0, 5);
		chars[CH_CHEST] = row("宝箱", 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, "", 0, "", 0, 0);
		chars[CH_CAPTAIN] = row("卫兵队长", 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, "", 0, "", 0, 0);
		sets[1] = dataset(new String[] {"name", "ai", "hp", "energy", "str", "def", "vit", "dmgMin", "dmgMax", "def%", "range", "delay", "step",
				"drop0", "drop1", "drop2", "drop3", "drop4", "drop5", "exp", "attacks", "wait", "skills", "growth", "crit"},
				"SHHHHHHHHBBBBBBBBBBHSBSBB", chars);

		// set 2 attack patterns: action codes / cooldowns
		sets[2] = dataset(new String[] {"actions", "cooldowns"}, "SS", new Object[][] {row("1", "10"), row("1/1", "4/12")});

		// set 3 furnishment: rows 0..93 equipment, 94.. stackables (New game hands out 94 x10, 97 x3, 127 x3)
		Object[][] furn = new Object[128][];
		for (int i = 0; i < furn.length; i++)
			furn[i] = goods("", 0, 0, 0, 0, 0, 0, "");
		// name, type (1/2 weapon, 3 head, 4 body, 8 HP potion, 9 energy potion, 12 misc), first stat value
		// (heal / 10 for potions), attack, defence, price, shop mask (bit 1: the town's merchant), description
		furn[0] = goods("木剑", 1, 0, 8, 0, 60, 2, "练习用的木剑。攻击+8");
		furn[1] = goods("铁剑", 2, 0, 25, 0, 500, 2, "锋利的铁剑。攻击+25");
		furn[2] = goods("布衣", 4, 0, 0, 5, 50, 2, "结实的布衣。防御+5");
		furn[20] = goods("皮帽", 3, 0, 0, 3, 40, 2, "轻便的皮帽。防御+3");
		furn[94] = goods("小红药", 8, 5, 0, 0, 10, 2, "恢复50点生命。");
		furn[95] = goods("中红药", 8, 10, 0, 0, 25, 0, "恢复100点生命。");
		furn[97] = goods("小蓝药", 9, 5, 0, 0, 10, 2, "恢复50点能量。");
		furn[99] = goods("大蓝药", 9, 10, 0, 0, 30, 0, "恢复100点能量。");
		furn[127] = goods("化气石", 12, 0, 0, 0, 20, 0, "施展一闪时消耗。");
		sets[3] = dataset(new String[] {"name", "type", "statMask", "v1", "v2", "v3", "attack", "defence", "specialMask", "s1", "s2",
				"price", "shopMask", "desc", "holes", "quality"}, "SBBBBBBBBBBHBSBB", furn);

		// set 4 forge recipes: none yet
		sets[4] = dataset(new String[] {"base", "item1", "count1", "item2", "count2"}, "BBBBB", new Object[0][]);
		// set 5 items (bag rows 34..): name, shown id (= row), type (icon), price, collect kind, description
		sets[5] = dataset(new String[] {"name", "id", "type", "price", "collect", "desc"}, "SBBHBS",
				new Object[][] {row("草药", 0, 13, 5, 0, "城郊随处可见的草药，村长正需要它。")});
		// set 6 tasks: id, kind (1 = item of set 5), target, count; text in strGameData[10 + id]
		sets[6] = dataset(new String[] {"task", "kind", "target", "count"}, "BBBB", new Object[][] {row(0, 1, 0, 3), row(TASK_WOLVES, 2, 0, 3)});
	}

	static Object[] goods(String name, int type, int v1, int atk, int def, int price, int shop, String desc) {
		return row(name, type, v1 > 0 ? 1 : 0, v1, 0, 0, atk, def, 0, 0, 0, price, shop, desc, 0, 0);
	}

	// ---- maps ----
	static final int MAP_TOWN = 1, MAP_OUTSKIRTS = 2, MAP_INTRO = 36;

	static class Item {
		final String[] strings;
		final int[] script;

		Item(String[] strings, int... script) {
			this.strings = strings;
			this.script = script;
		}
	}

	static String[] strs(String... v) {
		return v;
	}

	// a map: rows of characters, each a tile (TILE_CHARS) or a placed thing from the legend
	static class MapDef {
		String name;
		short[] dib = s(IMG_TILES, IMG_SPRITES);
		String[] strings = {};
		int[] script = {};
		short[] effects;                             // effect objects: [0] hit flash, [1] flashes and portrait
		List<Integer> objects = new ArrayList<>();   // placeable objects; [0] the player sheet
		List<Item> items = new ArrayList<>();        // data ids 1..
		Map<Character, int[]> legend = new HashMap<>(); // char -> {tile char, object index (1-based, 0 none), data id}
		String[] rows;

		MapDef(String name) {
			this.name = name;
			objects.add(OBJ_PLAYER);
			effects = s(OBJ_HIT, OBJ_EFFECT);
		}

		// adds an item (data id = its position + 1)
		int item(Item it) {
			items.add(it);
			return items.size();
		}

		// a person placed where the rows show c: its object (sprite sheet) and its item (strings, script)
		void npc(char c, int obj, Item it) {
			objects.add(obj);
			legend.put(c, new int[] {'.', objects.size(), item(it)});
		}

		void trigger(char c, char tile, Item it) {
			legend.put(c, new int[] {tile, 0, item(it)});
		}

		byte[] bytes() throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.writeUTF(name);
			list(o, dib);
			strings(o, strings);
			list(o, script);
			// orthogonal; layer shifts: tile 0, decoration 8, object 12, data 18; 16x16 cells
			o.write(new byte[] {0, 0, 8, 12, 18, 25, 16, 0, 16, 0, 16, 16});
			for (int m : new int[] {0xFF, 0xF, 0x3F, 0x7F, 0})
				o.writeInt(m);
			o.writeShort(tileTable.length / 2);
			for (short t : tileTable)
				o.writeShort(t);
			o.writeShort(effects.length);
			for (short e : effects)
				o.writeByte(e);
			o.writeShort(objects.size());
			for (int e : objects)
				o.writeByte(e);
			o.writeShort(items.size());
			for (Item it : items) {
				strings(o, it.strings);
				list(o, it.script);
			}
			o.writeByte(rows[0].length());
			o.writeByte(rows.length);
			for (String r : rows) {
				if (r.length() != rows[0].length())
					throw new IllegalStateException(name + ": row " + r);
				for (char c : r.toCharArray()) {
					int[] l = legend.getOrDefault(c, new int[] {c, 0, 0});
					int t = TILE_CHARS.indexOf(l[0]) + 1;
					if (t == 0)
						throw new IllegalStateException(name + ": no tile " + c);
					o.writeInt(t | l[1] << 12 | l[2] << 18);
				}
			}
			return b.toByteArray();
		}
	}

	// where New game's intro ends: the town, facing down
	static final int[] TOWN_START = {16, 9, 0};

	static void maps() throws IOException {
		// New game: 200 gold, then the intro; the system script's first GOMAP ends it
		gameScript = new int[] {give(T_LOAD, 0, 0, 20, 4), gomap(T_LOAD, 0, MAP_INTRO, 0, 0, 0)};

		// map 36: the intro. Its first effect object is the slideshow (rows = scenes); the map strings are
		// the captions; item 1 runs as it starts, item 2 as it ends (or is skipped)
		MapDef intro = new MapDef("序章");
		intro.dib = s(IMG_INTRO);
		intro.effects = s(OBJ_INTRO, OBJ_EFFECT);
		intro.strings = CAPTION;
		intro.item(new Item(strs()));
		intro.item(new Item(strs(), gomap(T_START, 0, MAP_TOWN, TOWN_START[0], TOWN_START[1], TOWN_START[2])));
		intro.rows = new String[15];
		Arrays.fill(intro.rows, "####################");
		maps[MAP_INTRO] = intro.bytes();

		// map 1: the town. Item 1 runs when the map starts; the NPCs follow.
		MapDef town = new MapDef("晨曦镇");
		town.item(new Item(strs()));
		int tag = 2;                                // NPC tags start at 2 (1 means the player)
		// the villager: two lines, a question, then a story that pages (yes) or a farewell (no)
		town.npc('v', NPC_OBJ[1], new Item(strs(
				"^村民:欢迎来到晨曦镇！\n^村民:镇上有商店，还有能帮你记录旅程的记录员。",
				"要听听这个小镇的故事吗？",
				"^村民:很久以前，巨龙在北方的群山中苏醒，黑烟遮蔽了天空。勇士们从四方赶来，在这座小镇集结，约定一同讨伐巨龙。可是出发的那天清晨，勇士们却一个接一个地消失了，只留下镇口那块刻着誓言的石碑。从那以后，每当有年轻人来到这里，镇上的人都会把这个故事讲给他听。",
				"^村民:那就祝你旅途愉快！"),
				level(T_CREATE, 0, tag++, 1, 1, 0), info(T_ON, 0, 0, TALK), ask(T_ON, 0, 1),
				info(T_YES, 0, 2, STORY), info(T_NO, 0, 3, TALK)));
		// the trainer (data id 3): yes gives 1100 experience (level 5), a wooden sword and two potions, once
		town.npc('t', NPC_OBJ[2], new Item(strs(
				"^教官:年轻人，想变强吗？",
				"接受教官的训练吗？",
				"^教官:很好！训练结束了，这把木剑和药水送给你。\n^教官:升级得到的属性点和技能点，可以在菜单里分配。",
				"^教官:想通了随时来找我。",
				"^教官:勤加练习，别偷懒！"),
				level(T_CREATE, 0, tag++, 1, 2, 0), info(T_ON, 1, 0, TALK), ask(T_ON, 1, 1),
				attr(T_YES, 1, 0, 1100), give(T_YES, 1, 0, 1, 0), give(T_YES, 1, 95, 2, 6), info(T_YES, 1, 2, TALK),
				setGroup(T_YES, 1, MAP_TOWN, 3, 2), info(T_NO, 1, 3, TALK), info(T_ON, 2, 4, TALK)));
		// the merchant: sale area 1
		town.npc('m', NPC_OBJ[3], new Item(strs("^商人:欢迎光临，看看我的货物吧！"),
				level(T_CREATE, 0, tag++, 1, 3, 0), info(T_ON, 0, 0, TALK), market(T_ON, 0, 1, 1, 0, 0)));
		// the recorder: the free save point
		town.npc('s', NPC_OBJ[4], new Item(strs("^记录员:旅途劳累了吧？我来为你记录旅程。"),
				level(T_CREATE, 0, tag++, 1, 4, 0), info(T_ON, 0, 0, TALK), market(T_ON, 0, 7, 0, 0, 0)));
		// the elder (data id 6): offers task 0; brings the reward when three herbs are in the bag
		town.npc('e', NPC_OBJ[5], new Item(strs(
				"^村长:城郊长着能治病的草药，你能帮我采三株回来吗？",
				"^村长:改变主意了就再来找我。",
				"^村长:草药采到了吗？还差一些呢。",
				"^村长:太感谢了！这些金币是谢礼。",
				"^村长:多亏了你，镇上的病人都好起来了。"),
				level(T_CREATE, 0, tag++, 1, 5, 0),
				info(T_ON, 1, 0, TALK), task(T_ON, 1, 1, 0, 1, 0), task(T_ON, 1, 2, 0, 1, 0),
				setGroup(T_YES, 1, MAP_TOWN, 6, 2), info(T_NO, 1, 1, TALK),
				task(T_ON, 2, 4, 0, 0, 3),
				info(T_YES, 2, 3, TALK), give(T_YES, 2, 0, -3, 5), give(T_YES, 2, 0, 30, 4), task(T_YES, 2, 6, 0, 3, 0),
				setGroup(T_YES, 2, MAP_TOWN, 6, 3), info(T_NO, 2, 2, TALK),
				info(T_ON, 3, 4, TALK)));
		// the east gate to the outskirts (three cells)
		town.trigger('>', ':', new Item(strs(), gomap(T_ON, 0, MAP_OUTSKIRTS, 1, 8, 1)));
		// issue 6: the gate captain (data id cap) offers task 1; accepted it shows the route to the outskirts;
		// three wolves later he pays 200 gold, 100 experience and three small potions
		int cap = town.items.size() + 1;
		town.npc('c', NPC_OBJ[6], new Item(strs(
				"^卫兵队长:城郊的野狼越来越多了，连商队都不敢出城。",
				"^卫兵队长:好！野狼就在东门外的城郊，小心它们的狼王。",
				"^卫兵队长:哼，想通了再来找我。",
				"^卫兵队长:还没赶走三只野狼吗？城郊就在东门外。",
				"^卫兵队长:干得好！这是你的报酬。",
				"^卫兵队长:城郊太平多了，多谢你！"),
				level(T_CREATE, 0, tag++, 1, CH_CAPTAIN, 3),
				info(T_ON, 1, 0, TALK), task(T_ON, 1, 1, TASK_WOLVES, 1, 0), task(T_ON, 1, 2, TASK_WOLVES, 1, 0),
				info(T_YES, 1, 1, TALK), setGroup(T_YES, 1, MAP_TOWN, cap, 2), info(T_NO, 1, 2, TALK),
				task(T_ON, 2, 4, TASK_WOLVES, 0, 0),
				info(T_YES, 2, 4, TALK), give(T_YES, 2, 0, 20, 4), attr(T_YES, 2, 0, 100), give(T_YES, 2, 94, 3, 6),
				task(T_YES, 2, 6, TASK_WOLVES, 3, 0), setGroup(T_YES, 2, MAP_TOWN, cap, 3), info(T_NO, 2, 3, TALK),
				info(T_ON, 3, 5, TALK)));
		town.objects.add(OBJ_SUN);
		town.rows = new String[] {
			"##########################",
			"#........................#",
			"#.hhhh........hhhhh......#",
			"#.hhhh........hhhhh......#",
			"#.hhhh..e.....hhhhh......#",
			"#.............hhhhh......#",
			"#...............t..hhhh..#",
			"#..................hhhh..#",
			"#..................hhhh..#",
			"#...........s.......m....>",
			"#::::::::::::::::::::::::>",
			"#........................>",
			"#........................#",
			"#..~~~~.........v........#",
			"#..~~~~..................#",
			"#........................#",
			"#........................#",
			"##########################"};
		town.rows[12] = town.rows[12].substring(0, 23) + 'c' + town.rows[12].substring(24);   // the captain, by the east gate, off the road (23,12)
		maps[MAP_TOWN] = town.bytes();

		// map 2: the outskirts, the field: a guard, three wolves that respawn, the wolf king (once), a locked
		// chest. On the first visit the map script gives the five free flights (TryFlyTime = 0): a create
		// word gated by the map's own status (id 0), which it then sets to 2. (Trigger 0, "first visit",
		// never fires here: New game's resLoadTri has already made every map's status array.)
		MapDef out = new MapDef("城郊");
		out.dib = s(IMG_TILES, IMG_SPRITES, IMG_BEASTS);
		out.script = new int[] {market(T_CREATE, 1, 4, 10, 0, 0), setGroup(T_CREATE, 1, MAP_OUTSKIRTS, 0, 2)};
		out.item(new Item(strs()));
		out.npc('g', NPC_OBJ[6], new Item(strs("^卫兵:城外常有野狼出没，千万小心！\n^卫兵:按0键可以起飞，再按一次落在前方。\n^卫兵:累了就回镇上找记录员吧。"),
				level(T_CREATE, 0, 2, 1, 6, 0), info(T_ON, 0, 0, TALK)));
		out.trigger('<', ':', new Item(strs(), gomap(T_ON, 0, MAP_TOWN, 24, 10, 3)));
		// wolves: drop (ObjDownGoods), +30 gold, task progress while task 1 runs, respawn after 10 s
		char[] wolf = {'w', 'x', 'y'};
		for (int i = 0; i < wolf.length; i++)
			out.npc(wolf[i], OBJ_WOLF, new Item(strs(),
					level(T_CREATE, 0, 3 + i, 1, CH_WOLF, i), give(T_DEATH, 0, 0, 3, 4),
					task(T_DEATH, 0, 3, TASK_WOLVES, 1, 0), timer(T_DEATH, 0, WOLF_RESPAWN)));
		// the wolf king (class 14, a "legend": its kill earns title 1 with the popup): once only -- its
		// death sets its status to 2, and the create word only runs at status 1
		int king = out.items.size() + 1;
		out.npc('K', OBJ_KING, new Item(strs(),
				level(T_CREATE, 1, 6, 1, CH_KING, 3), give(T_DEATH, 0, 0, 10, 4),
				setGroup(T_DEATH, 0, MAP_OUTSKIRTS, king, 2)));
		// the chest: locked (SET_MARKET 3: "宝箱已锁" + purchase 13); bought, it opens and stays open
		int chest = out.items.size() + 1;
		out.npc('$', OBJ_CHEST, new Item(strs("^宝箱里有500金币和两瓶中红药！", "^宝箱是空的。"),
				level(T_CREATE, 1, 7, 1, CH_CHEST, 0), level(T_CREATE, 2, 7, 1, CH_CHEST, 1),
				market(T_ON, 1, 3, 0, 0, 0),
				info(T_YES, 1, 0, TALK), give(T_YES, 1, 0, 50, 4), give(T_YES, 1, 95, 2, 6),
				level(T_YES, 1, 7, 1, CH_CHEST, 1), setGroup(T_YES, 1, MAP_OUTSKIRTS, chest, 2),
				info(T_ON, 2, 1, TALK)));
		out.objects.add(OBJ_SUN);
		out.objects.add(OBJ_STUN);
		out.rows = new String[] {
			"TTTTTTTTTTTTTTTTTTTTTTTTTTTTTT",
			"T............................T",
			"T.....$......TT.........TT...T",
			"T............TT.........TT...T",
			"T..........w.................T",
			"T............................T",
			"T...g.............TT.........T",
			"<.................TT.........T",
			"<::::::::::::......y.........T",
			"<............................T",
			"T.......TT...................T",
			"T.......TT.....~~~~..........T",
			"T..............~~~~..........T",
			"T.....x......................T",
			"T.........................K..T",
			"T...TT.................TT....T",
			"T...TT.................TT....T",
			"T............................T",
			"T............................T",
			"TTTTTTTTTTTTTTTTTTTTTTTTTTTTTT"};
		maps[MAP_OUTSKIRTS] = out.bytes();
	}

	// ---- the on-screen pad, /D-pad/dpadimg0..3.png at the sizes Dpad assumes ----
	static byte[][] dpad() throws IOException {
		// 0: the cross, 5 frames of 113x113: none, up, down, left, right pressed (the pressed arm is yellow)
		BufferedImage b = image(565, 113);
		Graphics2D g = gfx(b);
		int[][] arm = {{46, 1, 19, 44}, {46, 65, 19, 44}, {1, 46, 44, 19}, {67, 46, 44, 19}};
		for (int f = 0; f < 5; f++) {
			int x0 = 113 * f;
			fill(g, 0xC0505050, x0 + 46, 46, 19, 19);
			for (int a = 0; a < 4; a++) {
				g.setColor(new Color(f == a + 1 ? 0xE0FFD040 : 0xC0909090, true));
				g.fillRoundRect(x0 + arm[a][0], arm[a][1], arm[a][2], arm[a][3], 6, 6);
				g.setColor(new Color(0x303030));
				g.drawRoundRect(x0 + arm[a][0], arm[a][1], arm[a][2] - 1, arm[a][3] - 1, 6, 6);
			}
			g.setColor(Color.WHITE);
			int c = x0 + 56;
			g.fillPolygon(new int[] {c - 5, c + 5, c}, new int[] {20, 20, 12}, 3);
			g.fillPolygon(new int[] {c - 5, c + 5, c}, new int[] {92, 92, 100}, 3);
			g.fillPolygon(new int[] {x0 + 20, x0 + 20, x0 + 12}, new int[] {51, 61, 56}, 3);
			g.fillPolygon(new int[] {x0 + 92, x0 + 92, x0 + 100}, new int[] {51, 61, 56}, 3);
		}
		byte[] cross = png(b);
		// 1: the attack button, 2 frames of 47x47: red, pressed orange
		b = image(94, 47);
		g = gfx(b);
		for (int f = 0; f < 2; f++) {
			g.setColor(new Color(f == 0 ? 0xC03020 : 0xFFA020));
			g.fillOval(47 * f + 1, 1, 45, 45);
			text(g, 47 * f, 0, 47, 47, 0xFFFFFF, "攻", 22);
		}
		byte[] attack = png(b);
		// 2: the skill panel, drawn at (190, 120), slots for keys 1, 3, 7, 9
		b = image(130, 100);
		g = gfx(b);
		int[][] slot = {{12, 49}, {37, 15}, {78, 15}, {105, 49}};
		String[] key = {"1", "3", "7", "9"};
		for (int i = 0; i < 4; i++) {
			g.setColor(new Color(0x802060B0, true));
			g.fillOval(slot[i][0] - 13, slot[i][1] - 13, 26, 26);
			text(g, slot[i][0] + 6, slot[i][1] + 3, 10, 10, 0xFFFFFF, key[i], 9);
		}
		byte[] skills = png(b);
		// 3: an item slot, 40x29, drawn three times along the bottom
		b = image(40, 29);
		g = gfx(b);
		g.setColor(new Color(0xC0F0DCA8, true));
		g.fillRoundRect(0, 0, 40, 29, 6, 6);
		g.setColor(new Color(0x6B3A1E));
		g.drawRoundRect(0, 0, 39, 28, 6, 6);
		return new byte[][] {cross, attack, skills, png(b)};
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

	static void strings(DataOutputStream o, String[] v) throws IOException {
		o.writeShort(v.length);
		for (String x : v)
			o.writeUTF(x);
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
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		System.out.println(name + " " + data.length);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		File dir = new File(args.length > 0 ? args[0] : "src/main/assets");
		dir.mkdirs();
		pickFont();
		strings();
		titleArt();
		hudArt();
		screens();
		sprites();
		tiles();
		data();
		maps();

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
		int[][] pos = {{}, setOff, {}, imgOff, uiOff, new int[maps.length]};   // [2] resFiles: none; [5] only its length counts
		o.writeInt(pos.length << 24);                      // table count, no device block
		for (int[] t : pos)
			list(o, t);
		o.writeUTF("gen");
		strings(o, STR);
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
		for (int i = 0; i < maps.length; i++)
			if (maps[i] != null)
				write(dir, "resmap" + i + ".bin", maps[i]);
		byte[][] pad = dpad();
		for (int i = 0; i < pad.length; i++)
			write(dir, "D-pad/dpadimg" + i + ".png", pad[i]);
		write(dir, "infun.png", logo());
		write(dir, "0.mid", tune());
		write(dir, "sina60.png", testImage());
	}

	// splash logo, centred on white
	static byte[] logo() throws IOException {
		BufferedImage b = image(160, 80);
		label(gfx(b), 0, 0, 160, 80, 0xFFE06000, 0xFFFFFF, "LOGO", 32);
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
				// WenQuanYi's "Sharp" face has bitmaps at 12 px
				Font s = new Font(n + " Sharp", Font.PLAIN, 12);
				if (s.getFamily().equals(n + " Sharp"))
					sharp = s;
				return;
			}
		}
		throw new IllegalStateException("no font with Chinese glyphs: apt-get install fonts-wqy-zenhei");
	}
}
