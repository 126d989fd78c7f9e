/*
 * Runs one game session of a tile-map RPG: it loads a map into bit-packed layer data, spawns NPC
 * objects from that data, advances each frame through a status state machine packed into
 * nGameStatus[1], and draws either the intro cutscene (map 36) or the buffered map with its
 * dropped goods, weather and the open UI panel. passAble resolves movement by testing the hit
 * boxes of the player, NPCs and projectiles, then the whole-cell and quarter-cell blocking bits
 * that mapItem stores per tile. The grid/pixel conversions use the projection coefficients in
 * mapInfo and write into the shared scratch array nWorkData, whose upper slots also hold the view
 * offset, the visible cell range and the map size. Medal levels, task completion, item counts and
 * SMS purchase text are also kept here. loadMap uses player and gamesData, which newGame (through
 * Fin_AllRest and new XPlayer) creates, so newGame must run first.
 */
package jdev;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Games {
    // Static Var
    static final byte GS_LOAD = 0;
    static final byte GS_GOMAP = 1;
    static final byte GS_LOADMAP = 2;
    static final byte GS_LOADGAME = 3;
    static final byte GS_RUN = 4;
    static final byte GS_INFO = 5;
    static final byte GS_NPCSTATUS = 6;
    static final byte GS_NPCGOODS = 7;
    static final byte GS_NPCSKILL = 8;
    static final byte GS_NPCTASK = 9;
    static final byte GS_NPCMAP = 10;
    static final byte GS_NPCTITLE = 11;
    static final byte GS_NPCSYSTEM = 12;
    static final byte GS_NPCSMS = 13;
    static final byte GS_NPCMAIN = 14;
    static final byte GS_FIGHTGUT = 15;
    static final byte GS_NPCSHOPPING = 16;

    /**
     * Unit steps for directions 0 to 3: direction 0 is +y, 1 is +x, 2 is -y and 3 is -x. getNewPos
     * scales these steps, and loadMap hands the same table to FindRound.
     */
    static byte nDirXY[][] = {
            {0,1},
            {1,0},
            {0,-1},
            {-1,0},
    };
    
    /**
     * Rebuilt on every loadMap of a map other than 36, sized to the width and height of nMapData.
     */
    protected FindRound NpcFindRound; // 寻路

    // Pulic Var
    protected byte bUpdate = 0x7f;
    /**
     * While this is true, run() returns true at once. newGame clears it, and a failed loadMap sets
     * it again.
     */
    public boolean bOver = true;
    public boolean bNew = false;
    public short nTurn;
    public short nTurnY;

    // Protected Var
    protected GameShare gameshare;
    protected GamesData gamesData;
    protected SMSCanvas smscanvas;
    protected XPlayer player;
    protected byte[] mapInfo;
    protected int[][] nMapData;
    protected int[] nMask;
    protected short[] dibInfo;
    protected short[] mapItem;
    protected BufferMap bufferMap;
    /**
     * State values used in column 0 are 0 after newGame, 1 for an active task, and 2 once
     * Fin_GameTask sees that progress has reached the target.
     */
    protected byte[][] nGameTask = new byte[30][5]; //构造一个30*5的二维数组,用来存储30个任务的相关信息
    //0代表任务的状态,1代表任务的接口NPC,2代表任务的完成NPC,3代表任务的完成数量,4代表现在任务的完成数量
    protected int[] nGameStatus = new int[3]; // 计数:0 状态:1 NPC变量:2
    /**
     * One byte array per map index. It is created on the first visit with every entry set to 1 and
     * sized nItemInfo.length + 1. newGame nulls all of them, so every map counts as unvisited
     * again.
     */
    protected byte[][] nNPCStatus; // NPC Status
    /**
     * npcs holds every object spawned from the map layers. drawObjs holds only the on-screen
     * objects that have draw frames, kept in ascending getInsertY order by insert().
     */
    protected Vector npcs, drawObjs;
    /**
     * run() adds a panel only when this vector is empty, so index 0 is the single open panel.
     * ChangeTheMap empties it.
     */
    Vector nother = new Vector();
    public String StrWords[]; // 动画对话
    protected boolean bActivity; // 活动标志
    protected boolean ScreenCenter; // 锁定地图
    // TempVars
    protected CatDisp disp;
    protected byte TollGate = -1; //所在关卡
    /**
     * Collision cell size in pixels. loadMap recomputes it for each map from mapInfo according to
     * the projection type.
     */
    protected byte[] gridSize = { 16, 16 }; // 格子尺寸
    public boolean bHide = false; // 是否隐藏标志
    /**
     * Shared scratch array. Slots 0 and 1 receive results from getNewPos, gridToPos and posToGrid
     * when no array is passed. Slots 2 to 5 hold the visible cell range, 6 and 7 the view offset,
     * 8 and 9 the map extent in pixels, and 10 and 11 the map size in cells. Copy slots 0 and 1
     * before the next conversion call overwrites them.
     */
    protected short[] nWorkData; // 工作数组
    protected short[][] nObjItem; // 对象参数
    /**
     * Stored as left, top, right, bottom. Both clips start as the full display, and setCenter
     * centres the view inside nWorkClip.
     */
    protected short[] nWorkClip; // 工作显示区
    protected short[] nUiWorkClip; // 界面显示区
    protected long startTime;

    // 事件
    protected byte[] addEspe = {30, 15, 20};
    protected byte nTitleLevel[]; // 勋章
    protected byte nTaskCount; // 任务完成
    protected byte nTaskType = -1; // 任务类型
    protected byte nTaskMap = -1; // 任务地图
    protected int[][] nItemInfo; // 物品信息
    protected String[][] strItemInfo; // 字符串信息
    protected String strName; // 传说旅人名字
    protected byte nSaleArea; // 跳蚤市场出售区提示
    protected byte nCGcurrent = 0; // 片头当前画面
    protected byte nCGFrame = 0; // 片头当前帧
    protected byte nCGFont = 0; // 片头当前字幕
    protected boolean nCritical; // 暴击
    protected boolean nDrawHurtUI; // 经验 , 攻击状态 , 伤害状态
    protected boolean onlyOne = false;

    protected short killEnemy; // 杀死小怪物总数
    protected short killOrc; // 杀死兽人总数
    protected short killChuanShuo; // 杀死传说勇士总数
    protected short killBandit; // 杀死土匪总数
    protected short useItemTime; // 使用药剂总数
    protected short sendSmsNumber; // 已发送短信总数
    protected boolean jumpDialog = false; //跳过关头对话动画
    protected byte shoppingType; // 商店类型
    protected boolean isDialog; // 是否是对话开始第一句
    protected boolean inUI = false; // 界面中不刷新地图
    protected boolean isKey = false;
    /**
     * Eight medal tracks of six entries each, indexed as track * 6 + level. Level 0 is the
     * not-yet-earned entry of each track.
     */
    protected String[] nTitleName = { // 勋章名称
        "当前尚未获得",
        "卫士",
        "兽人猎手",
        "兽人杀手",
        "兽人毁灭者",
        "兽人天敌",
        "当前尚未获得",
        "传奇冒险家",
        "传奇狩猎人",
        "传奇战士",
        "传奇卫士",
        "传奇勇者",
        "当前尚未获得",
        "散兵",
        "无名杀手",
        "无名征服者",
        "无名领袖",
        "破邪者",
        "当前尚未获得",
        "黑龙男爵",
        "黑龙子爵",
        "黑龙伯爵",
        "黑龙侯爵",
        "黑龙公爵",
        "当前尚未获得",
        "勇士",
        "副团长",
        "团长",
        "元帅",
        "大元帅",
        "当前尚未获得",
        "药剂学徒",
        "药剂新秀",
        "药剂高手",
        "药剂狂人",
        "魔药之王",
        "当前尚未获得",
        "龙骑",
        "龙兽",
        "龙魂",
        "龙魔",
        "龙神",
        "当前尚未获得",
        "正版玩家",
        "白银玩家",
        "黄金玩家",
        "白金玩家",
        "至尊玩家"
    };
    /**
     * Same track * 6 + level layout as nTitleName. Level 0 entries are empty strings.
     */
    protected String[] nTitleInfo = {
        "",
        "对兽人伤害提高2%",
        "对兽人伤害提高4%",
        "对兽人伤害提高6%",
        "对兽人伤害提高8%",
        "对兽人伤害提高10%",
        "",
        "对传说敌人伤害提高2%",
        "对传说敌人伤害提高4%",
        "对传说敌人伤害提高6%",
        "对传说敌人伤害提高8%",
        "对传说敌人伤害提高20%",
        "",
        "对匪徒伤害提高2%",
        "对匪徒伤害提高4%",
        "对匪徒伤害提高6%",
        "对匪徒伤害提高8%",
        "对匪徒伤害提高10%",
        "",
        "打怪掉落的金币提高10%",
        "打怪掉落的金币提高20%",
        "打怪掉落的金币提高30%",
        "打怪掉落的金币提高40%",
        "打怪掉落的金币提高50%",
        "",
        "攻击力提高2%",
        "攻击力提高4%",
        "攻击力提高6%",
        "攻击力提高8%",
        "攻击力提高10%",
        "",
        "药物效果提高10%",
        "药物效果提高30%",
        "药物效果提高50%",
        "药物效果提高70%",
        "药物效果提高90%",
        "",
        "获得经验增加2%",
        "获得经验增加4%",
        "获得经验增加6%",
        "获得经验增加8%",
        "获得经验增加10%",
        "",
        "力量提高2点，体力提高2点",
        "力量提高10点，体力提高10点",
        "力量提高30点，体力提高30点",
        "力量提高40点，体力提高40点，敏捷提高40点",
        "力量提高70点，体力提高70点，敏捷提高70点"
    };
    /**
     * Same track * 6 layout, but entry "level" holds the requirement for level + 1, and entry 5 of
     * each track says the top level is reached. GetTitleCondition therefore shows the next goal.
     */
    protected String[] nTitleCondition = {
        "杀死3个兽人",
        "杀死30个兽人",
        "杀死50个兽人",
        "杀死100个兽人",
        "杀死200个兽人",
        "已为最高级",
        "杀死1个传说中的勇士",
        "杀死2个传说中的勇士",
        "杀死3个传说中的勇士",
        "杀死4个传说中的勇士",
        "杀死6个传说中的勇士",
        "已为最高级",
        "杀死10个匪徒",
        "杀死30个匪徒",
        "杀死50个匪徒",
        "杀死100个匪徒",
        "杀死200个匪徒",
        "已为最高级",
        "拥有1000金币",
        "拥有5000金币",
        "拥有10000金币",
        "拥有50000金币",
        "拥有99999金币",
        "已为最高级",
        "杀死20个怪物",
        "杀死50个怪物",
        "杀死150个怪物",
        "杀死300个怪物",
        "杀死400个怪物",
        "已为最高级",
        "嗑药10次",
        "嗑药30次",
        "嗑药50次",
        "嗑药70次",
        "嗑药90次",
        "已为最高级",
        "人物升到5级",
        "人物升到10级",
        "人物升到20级",
        "人物升到35级",
        "人物升到50级",
        "已为最高级",
        "发送1条短信",
        "发送4条短信",
        "发送8条短信",
        "发送12条短信",
        "发送16条短信",
        "已为最高级" };
    protected byte RmsLevel[] = { -1, -1 };
    protected byte RmsMap[] = { -1, -1 };

    private final boolean support_snow = true;
    private Random rand = new Random();
    /**
     * Holds a single element, which run() advances during GS_RUN and drawWeather paints.
     */
    private Snow[] snow;
    /**
     * Per medal track: [0] is the current level 0 to 5. [1] is read only for track 7, where a
     * value of 1 makes CheckTitleLevel move the SMS stat bonus through EquipSmsTitle when the
     * level changes.
     */
    protected byte nTitle[][];

    /**
     * 构造函数
     * 
     * @param catDisp
     * @param npcCount
     */
    public Games(CatDisp catDisp, int npcCount) {
        // Both clip rectangles start as the whole display. Every later centring and on-screen test
        // in this class measures against nWorkClip.
        disp = catDisp;
        nWorkData = new short[12];
        nObjItem = new short[2][];
        nWorkClip = new short[4]; // 显示区
        nWorkClip[0] = 0;
        nWorkClip[1] = 0;
        nWorkClip[2] = CatDisp.decWidth;
        nWorkClip[3] = CatDisp.decHeight;
        nUiWorkClip = new short[4]; // 界面显示区
        nUiWorkClip[0] = 0;
        nUiWorkClip[1] = 0;
        nUiWorkClip[2] = CatDisp.decWidth;
        nUiWorkClip[3] = CatDisp.decHeight;

        // One status slot per map index, so any iMap passed to loadMap or getSetNPCStatus must be
        // below npcCount.
        nNPCStatus = new byte[npcCount][];
        npcs = new Vector();
        drawObjs = new Vector();
        // The dialogue text is split into lines, and the source string is dropped from
        // strGameData.
        StrWords = CatDisp.splitString(disp.strGameData[8], '\n');
        disp.strGameData[8] = null;
        rand.setSeed(System.currentTimeMillis());
        // snow has no initializer, so construction always creates a one-element array holding a
        // single Snow.
        if (snow == null)
            snow = new Snow[1];
        if (snow != null)
            for (int i = 0; i < snow.length; i++) {
                snow[i] = new Snow(16, 2, this);
            }

        // Eight tracks, matching the 48-entry title tables (8 × 6).
        nTitle = new byte[8][2];
        nTitleLevel = new byte[8];
    }

    // 读入关卡
    // 参数 : [iMap] - 关卡
    // [iPosX] - 位置 X
    // [iPosY] - 位置 Y
    // [iDir] - 方向
    // [nLoading] - 加载标记
    // 返回 : boolean - 是否读入成功
    public boolean loadMap(int iMap, int iPosX, int iPosY, int iDir,
            boolean nLoading) {

        player.nByteData[21] = player.nByteData[31];
        TollGate = (byte) iMap;
        // On these maps FlyCrossMap is cleared, so the player below enters with the normal action
        // instead of the fly-in action 11.
        if (TollGate == 1 || TollGate == 10 || TollGate == 13 || TollGate == 14
                || TollGate == 24 || TollGate == 25 || TollGate == 26
                || TollGate == 27 || TollGate == 28 || TollGate == 29
                || TollGate == 30 || TollGate == 31 || TollGate == 35) {
            GamesData.FlyCrossMap = false;
        }
        // On load failure, an alert formatted with the map number is shown, the session is marked
        // over, and the map state is left untouched.
        if (!disp.resLoadMap(iMap, this, true)) {
            Dialog.getInstance(this).alert(
                    disp.format(disp.strGameData[9], new String[] { iMap + "" }),
                    null, 0);
            bOver = true; // 读取数据错误
            return false;
        } else {
            // Grid size per projection type. Type 5 uses tile width mapInfo[10] for both axes.
            // Types 2, 3 and 4 scale it by 24/44, 24/42 and 24/33; for example, mapInfo[10] = 44
            // under type 2 gives 24. Any other type takes the width and height straight from
            // mapInfo[10] and [11].
            switch (mapInfo[0]) {
                case 5:
                    gridSize[0] = gridSize[1] = mapInfo[10];
                break;
                case 2:
                    gridSize[0] = gridSize[1] = (byte) (24 * mapInfo[10] / 44);
                break;
                case 3:
                    gridSize[0] = gridSize[1] = (byte) (24 * mapInfo[10] / 42);
                break;
                case 4:
                    gridSize[0] = gridSize[1] = (byte) (24 * mapInfo[10] / 33);
                break;
                default:
                    gridSize[0] = mapInfo[10];
                    gridSize[1] = mapInfo[11];
                break;
            }

            // The map index goes into byte 2 of nGameStatus[1]. getSetNPCStatus(-1, ...) reads
            // that byte as the current map.
            getSetStatus(2, iMap, true);
            nGameStatus[2] = 0;

            // nObjItem[1][0] is the player's object id. A negative iPosX keeps the player's
            // position and only swaps its frames and speed for this map.
            if (nObjItem[1].length > 0) // 创建主角
            {
                int id = nObjItem[1][0];
                if (iPosX >= 0) {
                    player.setData(iPosX, iPosY, disp.nObjPos[id],
                            disp.nObjSpeed[id], 0, id);
                    if (!GamesData.FlyCrossMap) {
                        player.setAction(iDir, iDir, 0);
                    } else {
                        player.FlyChangeMap = true;
                        player.setAction(iDir, iDir, 11);
                    }
                } else // 不移动时使用
                {
                    player.nDrawPos = disp.nObjPos[id];
                    player.nObjSpeed = disp.nObjSpeed[id];
                }
            }
            // With nLoading true, the NPC list is kept as it is. Otherwise the list is rebuilt
            // from layers 2 and 3 of nMapData.
            if (!nLoading) {
                npcs.removeAllElements();

                // First visit: all NPC status bytes are set to 1, and the status becomes
                // GS_LOADMAP, so run() fires TRI_LOAD and then TRI_CREATE. A revisit uses GS_GOMAP
                // and fires only TRI_CREATE.
                if (nNPCStatus[iMap] == null) // 构造 NPC
                {
                    nNPCStatus[iMap] = new byte[nItemInfo.length + 1];
                    for (int i = 0; i < nNPCStatus[iMap].length; i++) {
                        nNPCStatus[iMap][i] = 1;
                    }
                    getSetStatus(0, GS_LOADMAP, true); // 第一次进入此场景
                } else {
                    getSetStatus(0, GS_GOMAP, true); // 之前已经来过此场景
                }
                // Every cell is scanned. Layer 2 holds a 1-based index into nObjItem[1], and layer
                // 3 holds a data id. A cell with either value non-zero spawns one XObj at its grid
                // x, y, so a data-only cell gets an object with no frames and speed 0.
                for (int y = 0; y < nMapData.length; y++)
                    for (int x = 0; x < nMapData[y].length; x++) {
                        int idObj = (nMapData[y][x] >> mapInfo[3]) & nMask[2];
                        int idData = (nMapData[y][x] >> mapInfo[4]) & nMask[3];
                        if (idObj > 0 || idData > 0) {
                            int nSpeed = 0;
                            short[][] nDraw = null;
                            boolean nDw = true;
                            if (idObj > 0)

                            {
                                idObj = nObjItem[1][idObj - 1];
                                nSpeed = disp.nObjSpeed[idObj];
                                nDraw = disp.nObjPos[idObj];
                            }
                            // Objects without frames, or whose speed bits 4 to 9 equal 50, get
                            // init(false).
                            if (nDraw == null
                                    || ((nSpeed >> 4) & 0x3f) == 50)
                                nDw = false;
                            XObj obj = new XObj(this);
                            obj.init(nDw);
                            obj.setData(x, y, nDraw, nSpeed, idData, idObj);
                            npcs.addElement(obj);
                        }
                    }
            }
            // Map 36 is the intro cutscene, so it gets no map buffer, magic pool or path finder.
            if (TollGate != 36) {
                if (bufferMap == null) {

                    // The buffer is created once and re-initialised on each load. ChangeTheMap
                    // then resets the per-map flags.
                    bufferMap = new BufferMap(this);
                }
                bufferMap.init();
                ChangeTheMap();
                player.setVillage(iMap);
                // Dropped goods do not carry over from one map to the next.
                gamesData.downGoods.removeAllElements(); // 切换地图时丢失

                // A fresh pool of ten Magic objects. runMagic runs only those whose nPos[3] is not
                // -1.
                gamesData.magics = new Vector(10);
                for (int i = 0; i < 10; i++) {

                    Magic magobj = new Magic(this);
                    gamesData.magics.addElement(magobj);
                }

                // The path finder is sized to nMapData[0].length columns and nMapData.length rows.
                NpcFindRound = new FindRound(this, (byte) 0, (byte) 0, (byte) 0,
                                             (byte) 0, nDirXY, nMapData[0].length,
                                             nMapData.length);
                NpcFindRound.setMapInit(nMapData); // 不能行走图块读取初始化
            }
        }

        return true;

    }

    // 测试 (x,y) 处能否通过
    // 参数 : [x,y] - 位置
    // [obj] - 移动的对象
    // [mag] - 弹出物
    // [nType:1,2] - 测试模式 (1:主角和NPC, 2:障碍)
    // 返回 : XObj - 阻挡的对象, null 为可以通过
    XObj passAble(int x, int y, int dx, int dy, XObj obj, boolean bMove,
            Magic mag, int nType) {
        // The hit box is the defence rectangle of mag if one is given, otherwise that of obj,
        // offset by (x, y). For example, nDefRect {-6,-4,6,4} at (100,50) spans 94,46 to 106,54.
        // The method returns the blocking object, or obj itself for map edges and walls, or null
        // when the move is free.
        short[] rect;
        short Fx, Fy, Lx, Ly;
        if (mag != null) {
            Fx = mag.nDefRect[0];
            Fy = mag.nDefRect[1];
            Lx = mag.nDefRect[2];
            Ly = mag.nDefRect[3];
        } else {
            Fx = obj.nDefRect[0];
            Fy = obj.nDefRect[1];
            Lx = obj.nDefRect[2];
            Ly = obj.nDefRect[3];
        }
        // 测试障碍
        rect = new short[] { (short) (x + Fx), (short) (y + Fy),
                (short) (x + Lx), (short) (y + Ly), };
        // The cell that holds the anchor point, not the box. The wall scan below starts from this
        // cell.
        int gx = x / gridSize[0];
        int gy = y / gridSize[1];
        XObj o;
        if (mag != null) {
            // A projectile box that leaves the map area of nWorkData[10] × nWorkData[11] cells
            // counts as blocked.
            if (rect[0] < 0 || rect[1] < 0
                    || rect[2] >= nWorkData[10] * gridSize[0]
                    || rect[3] >= nWorkData[11] * gridSize[1])
                return obj;
            // When nPos[12] is not 1, the projectile only tests the player. Otherwise it tests
            // each on-screen object in drawObjs except the player and returns the first hit that
            // has frames.
            if (mag.nPos[12] != 1) // 未旋转的物体
            {
                if (player.hitObj(rect))
                    return player;
            } else // 转动的物体
            {
                for (int i = 0; i < drawObjs.size(); i++) // 显示区域判断
                {

                    o = (XObj) drawObjs.elementAt(i);
                    if (!o.bScreen || o == player)
                        continue;
                    if (o.hitObj(rect) && o.nDrawPos != null)
                        return o;
                }
            }
        } else {
            // Boxes reaching past the left or top edge, or to the right or bottom edge, return obj
            // before any actor or wall test.
            if (rect[0] < 0 || rect[1] < 0
                    || rect[2] >= nWorkData[10] * gridSize[0]
                    || rect[3] >= nWorkData[11] * gridSize[1])
                return obj;

            // Bit 0 of nType turns on actor collision. A mover other than the player is stopped by
            // the player, and also by any NPC whose speed bits 4 to 9 equal 49, which is reported
            // as the player.
            if ((nType & 1) != 0) // 判断主角和NPC
            {
                int i;
                if (obj != player) {
                    if (player.hitObj(rect))
                        return player;
                    for (i = 0; i < npcs.size(); i++) {
                        XObj o1 = (XObj) npcs.elementAt(i);
                        if (((o1.nObjSpeed >> 4) & 0x3f) == 49)
                            if (o1.hitObj(rect))
                                return player;
                    }
                }
                // For the player, the first on-screen NPC overlapping the box decides the result,
                // and the goods pick-up below is reached only when no NPC stopped the scan.
                if (obj == player) {
                    for (i = 0; i < npcs.size(); i++) // 地图位置判断
                    {

                        o = (XObj) npcs.elementAt(i);
                        if (o.bScreen && o != player && o.hitObj(rect)) {
                            // A drawn NPC, or any NPC when bMove is false, blocks. In state 11
                            // without isKey the hit returns null instead, which also skips the
                            // pick-up and wall checks.
                            if (!bMove || o.nDrawPos != null) {
                                if (obj.nByteData[10] == 11 && !isKey)
                                    o = null;
                                return o;
                            } else {
                                // 设定非怪物状态
                                if (obj.nByteData[10] >= 2
                                        && obj.nByteData[10] != 11
                                        && obj.nByteData[10] != 40
                                        && obj.nByteData[10] != 14)
                                    return o;
                                obj.nByteData[42] = 0;
                                if (o.run(4, 0, 0))
                                    return o;
                            }
                        }
                    }
                    // Each dropped item has a 14×14 box around (C_Goods[1], C_Goods[2]). It is
                    // picked up when the player overlaps it, the player is not in state 11, and
                    // addObj accepts it. removeElementAt(i--) keeps the loop on the element that
                    // shifted into slot i.
                    for (i = 0; i < gamesData.downGoods.size(); i++) // 判断捡取物品
                    {
                        short[] C_Goods = (short[]) gamesData.downGoods
                                .elementAt(i);
                        short[] rectA = new short[] { (short) (C_Goods[1] - 7),
                                (short) (C_Goods[2] - 7),
                                (short) (C_Goods[1] + 7),
                                (short) (C_Goods[2] + 7), };
                        if (player.hitObj(rectA) && obj.nByteData[10] != 11
                                && player.addObj(C_Goods[0], C_Goods[3],
                                        C_Goods[4], true)) {
                            gamesData.downGoods.removeElementAt(i--);
                        }

                    }

                }
            }
        }

        // 判断障碍
        if ((nType & 2) != 0) {
            // Bit 1 of nType checks walls. State 11 without isKey passes through them. hx and hy
            // are half a cell, and the four cells nearest the anchor are chosen by which half of
            // its own cell the anchor lies in.
            if (obj.nByteData[10] == 11 && !isKey)
                return null;
            byte hx = (byte) (gridSize[0] >> 1);
            byte hy = (byte) (gridSize[1] >> 1);
            int relX = x - (gridSize[0] * gx + hx);
            int relY = y - (gridSize[1] * gy + hy);
            // Example with 16-pixel cells: x = 40 gives gx = 2 and relX = 40 - (32 + 8) = 0, so
            // iBaseX stays -1 and columns 1 and 2 are tested. x = 41 gives relX 1, so columns 2
            // and 3 are tested.
            int iBaseX = -1;
            int iBaseY = -1;
            int nBx = (gx - 1) * gridSize[0], nBy = (gy - 1) * gridSize[1];
            if (relX > 0) {
                iBaseX++;
                nBx += gridSize[0];
            }
            if (relY > 0) {
                iBaseY++;
                nBy += gridSize[1];
            }
            // Top-left offsets of the four quarter cells, in bit order: bit 0 top-left, bit 1
            // top-right, bit 2 bottom-right, bit 3 bottom-left.
            byte[][] xy = {
                    { 0, 0 },
                    { hx, 0 },
                    { hx, hy },
                    { 0, hy } };

            // 检查周围 4 个格子
            for (int offY = 0; offY < 2; offY++) {
                for (int offX = 0; offX < 2; offX++) {
                    int mx = gx + iBaseX + offX;
                    // Candidate cells outside the map are skipped rather than treated as walls.
                    // The box itself was already bounds-checked above.
                    if (mx < 0 || mx >= nWorkData[10])
                        continue;
                    int my = gy + iBaseY + offY;
                    if (my < 0 || my >= nWorkData[11])
                        continue;
                    // Pixel rectangle of the candidate cell. Its tile is examined only if the hit
                    // box overlaps it.
                    short[] dr = {
                            (short) (gridSize[0] * offX + nBx),
                            (short) nBy,
                            0,
                            0 };
                    dr[2] = (short) (dr[0] + gridSize[0]);
                    dr[3] = (short) (dr[1] + gridSize[1]);
                    if (CatDisp.isUnionRect(rect, dr)) {
                        // The layer-0 tile id is doubled to address pairs in mapItem, and the
                        // second short of the pair holds the blocking bits. Tile id 0 (nm < 2)
                        // always blocks.
                        int nm = (nMapData[my][mx] >> mapInfo[1]) & nMask[0];
                        nm *= 2;
                        if (nm < 2)
                            return obj;
                        // All four low bits set means the whole cell blocks.
                        if ((mapItem[nm - 1] & 0x0f) == 0x0f) // 整格阻挡
                        {
                            return obj;
                        }
                        if ((mapItem[nm - 1] & 0x0f) != 0)// 如果有仔细限制
                        {
                            // Each set low bit blocks its quarter cell, inset by 2 pixels on every
                            // side to hx-4 by hy-4. With 16-pixel cells that is a 4×4 box from
                            // offset 2 to 6.
                            for (int j = 0; j < 4; j++) {

                                if (((mapItem[nm - 1] >> j) & 0x01) != 0) {
                                    short[] dr1 = {
                                            (short) (gridSize[0] * offX + nBx
                                                    + xy[j][0] + 2),
                                            (short) (xy[j][1] + nBy + 2), 0, 0 };
                                    dr1[2] = (short) (dr1[0] + (hx - 4));
                                    dr1[3] = (short) (dr1[1] + (hy - 4));
                                    if (CatDisp.isUnionRect(rect, dr1)) {
                                        // When obj.nByteData[13] is 1 and no projectile is
                                        // involved, tile bits 4 to 9 and 10 to 15 hold turns tx
                                        // and ty, stored plus 31. The player's auto direction
                                        // becomes facing + tx for even facings or facing + ty for
                                        // odd ones, mod 4, and any negative result becomes 3. For
                                        // example, facing 0 with tx = -1 gives 3, and facing 1
                                        // with ty = 1 gives 2.
                                        if (obj.nByteData[13] == 1
                                                && mag == null) // 自动转向
                                        {
                                            int tx = ((mapItem[nm - 1] >> 4) & 0x3f) - 31;
                                            int ty = ((mapItem[nm - 1] >> 10) & 0x3f) - 31;
                                            if (tx != 0 || ty != 0) {
                                                if (obj.nByteData[9] % 2 == 0) {
                                                    player.nAutoDir = (byte) ((obj.nByteData[9] + tx) % 4);
                                                } else

                                                {
                                                    player.nAutoDir = (byte) ((obj.nByteData[9] + ty) % 4);
                                                }
                                                if (player.nAutoDir < 0)
                                                    player.nAutoDir = 3;
                                            }
                                        }
                                        return obj;
                                    }
                                }
                            }
                        }
                    }
                }
                // Advance to the next row of candidate cells. nBx restarts from the same column
                // each row through the offX term.
                nBy += gridSize[1];
            }
        }
        return null;
    }

    // 修改图层数据
    // 参数 : [nd] - 数据
    // [x,y] - 位置
    // [l:0-4] - 图层
    // 返回 : boolean - 是否设置成功
    boolean setLayerData(int x, int y, int l, int nd) {
        // Layer l occupies the bits starting at mapInfo[l + 1], with width given by nMask[l]. The
        // old bits are cleared and nd, masked to that width, is OR-ed in, so mask 0xff with nd
        // 0x1ff stores 0xff. Returns false for a bad layer, an empty mask or a cell outside the
        // map.
        if (l < 0 || l > 4)
            return false;
        int mask = nMask[l];
        if (mask == 0)
            return false;
        int nb = mapInfo[l + 1];
        if (x < 0 || y < 0 || y >= nMapData.length || x >= nMapData[y].length)
            return false;
        nMapData[y][x] &= ~((mask) << nb);
        nMapData[y][x] |= (nd & mask) << nb; // 防止越界
        return true;
    }

    // 读取图层数据
    // 参数 : [x,y] - 位置
    // [l:0-4] - 图层
    // 返回 : int - Data 数据
    int getLayerData(int x, int y, int l) {
        // Mirror of setLayerData. Every invalid input yields 0, the same as an empty layer value.
        if (l < 0 || l > 4)
            return 0;
        int mask = nMask[l];
        if (mask == 0)
            return 0;
        int nb = mapInfo[l + 1];
        if (x < 0 || y < 0 || y >= nMapData.length || x >= nMapData[y].length)
            return 0;
        return (nMapData[y][x] >> nb) & mask;
    }

    // 按照当前位置向某个方向移动距离 nDir 为(0,1,2,3)
    // 参数 : [px,py] - 位置
    // [nMoveable] - 距离
    // [nDir] - 方向
    // 返回 : short[] - 新位置
    short[] getNewPos(int px, int py, int nMoveable, int nDir) {
        // The grid step goes through the projection: dx = m6*mx/m11 + m9*my/m11 and dy = m8*my/m11
        // - mx*m7/m11, each term truncated separately. With m6 = m8 = m11 = 16 and m7 = m9 = 0,
        // moving 3 in direction 1 gives dx 3, dy 0. The result is returned in nWorkData[0..1].
        int mx = nMoveable * nDirXY[nDir][0];
        int my = nMoveable * nDirXY[nDir][1];
        int dx = 0 * px + mapInfo[6] * mx / mapInfo[11] + mapInfo[9] * my
                / mapInfo[11];
        int dy = 0 * py + mapInfo[8] * my / mapInfo[11] + -mx * mapInfo[7]
                / mapInfo[11];
        nWorkData[0] = (short) (px + dx);
        nWorkData[1] = (short) (py + dy);
        return nWorkData;
    }

    // 格子坐标转屏幕坐标
    // 参数 : [gx,gy] - 位置
    // 返回 : short[] - 屏幕位置
    short[] gridToPos(int gx, int gy, short[] pos) {
        // Pixel centre of a cell: x = m6*gx + m9*gy and y = m8*gy + m7*(width - gx - 1), plus half
        // a tile; type 5 adds another half tile in x. With square 16-pixel tiles (m7 = m9 = 0),
        // cell (2,3) gives (40,56). Writes into pos, or into nWorkData when pos is null.
        if (pos == null)
            pos = nWorkData;
        pos[0] = (short) (mapInfo[6] * gx + mapInfo[9] * gy);
        pos[1] = (short) (mapInfo[8] * gy + mapInfo[7]
                * (nWorkData[10] - gx - 1));
        if (mapInfo[0] == 5) {
            pos[0] += mapInfo[10] >> 1;
        }
        pos[0] += mapInfo[10] >> 1;
        pos[1] += mapInfo[11] >> 1;
        return pos;
    }

    // 屏幕坐标转格子坐标
    // 参数 : [px, py] - 屏幕位置
    // [bGrid] - 坐标类型
    // 返回 : short[] - 位置
    short[] posToGrid(int px, int py, short[] pos, boolean bGrid) {
        // Inverse of gridToPos. With square 16-pixel tiles, pixel (40,56) gives cell (2,3). With
        // bGrid, a negative numerator gives -1 instead of truncating toward zero. Without bGrid,
        // the numerators are multiplied by gridSize, so a square map with gridSize 16 returns the
        // same pixels.
        if (pos == null)
            pos = nWorkData;
        int nTemp = (mapInfo[7] * px + mapInfo[6] * py - nWorkData[10]
                * mapInfo[7] * mapInfo[6]);
        if (!bGrid)
            nTemp *= gridSize[1];
        if (nTemp < 0 && bGrid)
            pos[1] = -1;
        else
            pos[1] = (short) (nTemp / (mapInfo[7] * mapInfo[9] + mapInfo[6]
                    * mapInfo[8]));
        if (mapInfo[0] == 5) {
            px -= mapInfo[10] >> 1;
        }
        nTemp = (mapInfo[8] * px - mapInfo[9] * py + mapInfo[9] * mapInfo[7] * nWorkData[10]);
        if (!bGrid)
            nTemp *= gridSize[0];
        if (nTemp < 0 && bGrid)
            pos[0] = -1;
        else
            pos[0] = (short) (nTemp / (mapInfo[6] * mapInfo[8] + mapInfo[9]
                    * mapInfo[7]));
        return pos;
    }

    // 设定屏幕中心
    // 参数 : [ix, iy] - 位置
    // [bGrid] - 坐标类型
    // [bForce] - 强制刷新
    // 返回 : boolean - 是否需要重画
    boolean setCenter(int ix, int iy, boolean bGrid, boolean bForce) {
        // The offset is the clip centre minus the target, clamped so the map always covers the
        // clip. With a 240-wide clip, target x 50 gives 70, clamped to 0. On a 480-wide map,
        // target 400 gives -280, clamped to 240 - 480 = -240.
        if (bGrid) {
            gridToPos(ix, iy, nWorkData);
            ix = nWorkData[0];
            iy = nWorkData[1];
        }
        boolean bRepaint;
        int ox = nWorkData[6];
        int oy = nWorkData[7];
        nWorkData[6] = (short) (((nWorkClip[2] + nWorkClip[0]) >> 1) - ix);
        if (nWorkData[6] > nWorkClip[0])
            nWorkData[6] = nWorkClip[0];
        if (nWorkClip[2] - nWorkData[6] > nWorkData[8])
            nWorkData[6] = (short) (nWorkClip[2] - nWorkData[8]);
        nWorkData[7] = (short) (((nWorkClip[3] + nWorkClip[1]) >> 1) - iy);
        if (nWorkData[7] > nWorkClip[1])
            nWorkData[7] = nWorkClip[1];
        if (nWorkClip[3] - nWorkData[7] > nWorkData[9])
            nWorkData[7] = (short) (nWorkClip[3] - nWorkData[9]);
        if (bForce || ox != nWorkData[6] || oy != nWorkData[7]) {
            // Types 0 and 1 derive the visible cell range from the offset, rounding the far edge
            // up and clamping to the map. Other types mark the whole map visible. Bit 0 of bUpdate
            // is set, and true is returned, only if the offset changed or bForce is set.
            if (mapInfo[0] < 2) {
                nWorkData[2] = (short) ( (nWorkClip[0] - nWorkData[6]) / mapInfo[10]);
                nWorkData[4] = (short) ( (nWorkClip[2] - nWorkData[6] +
                                          mapInfo[10] - 1) / mapInfo[10]);
                nWorkData[3] = (short) ( (nWorkClip[1] - nWorkData[7]) / mapInfo[11]);
                nWorkData[5] = (short) ( (nWorkClip[3] - nWorkData[7] +
                                          mapInfo[11] - 1) / mapInfo[11]);
                if (nWorkData[2] < 0)
                    nWorkData[2] = 0;
                if (nWorkData[3] < 0)
                    nWorkData[3] = 0;
                if (nWorkData[5] > nWorkData[11])
                    nWorkData[5] = nWorkData[11];
                if (nWorkData[4] > nWorkData[10])
                    nWorkData[4] = nWorkData[10];
            } else {
                nWorkData[3] = nWorkData[2] = 0;
                nWorkData[4] = nWorkData[10];
                nWorkData[5] = nWorkData[11];
            }
            bUpdate |= 1;
            bRepaint = true;
        } else {
            bRepaint = false;
        }
        return bRepaint;
    }

    // 按显示顺序插入绘制列表
    // 参数 : [obj] - 对象
    // 返回 : boolean - 是否插入
    public boolean insert(XObj obj) {
        // Only on-screen objects with frames are added. The list stays ascending by getInsertY for
        // the current map type.
        if (!obj.isOnScreen(nWorkClip) || obj.nDrawPos == null) {
            return false;
        }
        if (drawObjs.size() == 0) {
            drawObjs.addElement(obj);
            return true;
        }
        // 二分法插入
        int py = obj.getInsertY(mapInfo[0]);
        int bi = 0;
        int ei = drawObjs.size() - 1;

        int mi = (bi + ei) / 2;
        int py0;
        if (py <= ( (XObj) drawObjs.elementAt(bi)).getInsertY(mapInfo[0])) {
            drawObjs.insertElementAt(obj, bi);
        } else if (py < ( (XObj) drawObjs.elementAt(ei)).getInsertY(mapInfo[0])) {
            for (; ei - bi > 1;) {
                py0 = ( (XObj) drawObjs.elementAt(mi)).getInsertY(mapInfo[0]);
                if (py == py0) {
                    bi = mi;
                    break;
                } else {
                    if (py > py0) {
                        bi = mi;
                    } else {
                        ei = mi;
                    }
                }
                mi = (bi + ei) / 2;
            }
            drawObjs.insertElementAt(obj, bi + 1);
        } else {
            drawObjs.insertElementAt(obj, ei + 1);
        }
        return true;
    }

    // 运行 NPC
    // 参数 : [tri] - 触发类型
    // [nKey] - 按键
    // [nPoint] - 点击坐标
    public void runNPC(int tri, int nKey, int nPoint) {
        // Each NPC with frames receives the trigger in list order. The first whose run returns
        // true ends the pass, so earlier NPCs take precedence.
        for (int i = 0; i < npcs.size(); i++) {
            if (((XObj) npcs.elementAt(i)).nDrawPos != null) // 有 NPC 处理后停止
                if (( (XObj) npcs.elementAt(i)).run(tri, nKey, nPoint))
                    break;
        }
    }

    // 运行弹出物
    public void runMagic() {
        // Slots whose nPos[3] is -1 are idle and are skipped.
        for (int i = 0; i < gamesData.magics.size(); i++) {
            if ( ( (Magic) gamesData.magics.elementAt(i)).nPos[3] != -1)
                ( ( (Magic) gamesData.magics.elementAt(i))).run();
        }
    }

    // 游戏运行逻辑
    // 参数 : [nKey] - 按键
    // [nPoint] - 点击坐标
    // 返回 : boolean - 游戏是否结束
    boolean run(int nKey, int nPoint) {
        // One frame of logic. The method returns true only when the session is over; every other
        // path returns false.
        if (bOver) { // 关闭了
            return true;
        }
        nGameStatus[0]++;
        int ns = getSetStatus(0, 0, false);
        if (bHide) {
            bHide = false;
            disp.clearKey(); // 避免状态切换导致按键丢失
        }

        // The first three cases fall through: a first visit fires TRI_LOAD and then TRI_CREATE, a
        // revisit fires only TRI_CREATE, and all three end by moving to GS_FIGHTGUT.
        switch (ns) {
        case GS_LOADMAP: // 第一次进入场景
            gameshare.triggerSystem(GameShare.TRI_LOAD, true);
            runNPC(GameShare.TRI_LOAD, 0, 0);
        case GS_GOMAP: // 再次进入场景
            gameshare.triggerSystem(GameShare.TRI_CREATE, true);
            runNPC(GameShare.TRI_CREATE, 0, 0);
            // Setting both bits makes the end of this frame rebuild drawObjs and request a redraw.
            bUpdate |= 3;
        case GS_LOADGAME:
            getSetStatus(0, GS_FIGHTGUT, true);
            break;
        // Each effect timer counts down by one per frame and stops at 0. When ComboTime runs out,
        // the combo count also resets.
        case GS_RUN:
            // 各类状态计时递减
            if (player.drawJZXtime > 0) {
                player.drawJZXtime--;
                if (player.drawJZXtime <= 0)
                    player.drawJZXtime = 0;
            }
            if (player.ComboTime > 0) {
                player.ComboTime--;
                if (player.ComboTime <= 0) {
                    player.ComboTime = 0;
                    player.Combo = 0;
                }
            }
            if (player.unHitTime > 0) {
                player.unHitTime--;
                if (player.unHitTime <= 0)
                    player.unHitTime = 0;
            }
            if (player.GeDangTime > 0) {
                player.GeDangTime--;
                if (player.GeDangTime <= 0)
                    player.GeDangTime = 0;
            }
            if (player.zhenLongTime > 0) {
                player.zhenLongTime--;
                if (player.zhenLongTime <= 0)
                    player.zhenLongTime = 0;
            }
            if (player.juQiTime > 0) {
                player.juQiTime--;
                if (player.juQiTime <= 0)
                    player.juQiTime = 0;
            }
            if (player.xuLiTime > 0) {
                player.xuLiTime--;
                if (player.xuLiTime <= 0)
                    player.xuLiTime = 0;
            }
            if (player.fanJiTime > 0) {
                player.fanJiTime--;
                if (player.fanJiTime <= 0)
                    player.fanJiTime = 0;
            }
            if (player.kongLongTime > 0) {
                player.kongLongTime--;
                if (player.kongLongTime <= 0)
                    player.kongLongTime = 0;
            }
            if (player.kuangLongTime > 0) {
                player.kuangLongTime--;
                if (player.kuangLongTime <= 0)
                    player.kuangLongTime = 0;
            }
            if (player.juLongTime > 0) {
                player.juLongTime--;
                if (player.juLongTime <= 0)
                    player.juLongTime = 0;
            }
            // 自动使用药品
            if (disp.nSMSEver[3] == 1
                    && player.nShortData[3] < player.nShortData[5] / 2) {
                if (player.nArrayGoods[2][2] > 0) {
                    player.usedItem(2);
                    gamesData.GoodsCounter(2, 8, -1, false);
                    player.nArrayGoods[2][2]--;
                    if (player.nArrayGoods[2][2] <= 0 && player.nShortcut[4] == 2)
                        player.nShortcut[4] = -1;
                } else if (player.nArrayGoods[1][2] > 0) {
                    player.usedItem(1);
                    gamesData.GoodsCounter(1, 8, -1, false);
                    player.nArrayGoods[1][2]--;
                    if (player.nArrayGoods[1][2] <= 0 && player.nShortcut[4] == 1)
                        player.nShortcut[4] = -1;
                } else if (player.nArrayGoods[0][2] > 0) {
                    player.usedItem(0);
                    gamesData.GoodsCounter(0, 8, -1, false);
                    player.nArrayGoods[0][2]--;
                    if (player.nArrayGoods[0][2] <= 0 && player.nShortcut[4] == 0)
                        player.nShortcut[4] = -1;
                }
            }
            // If player.run returns true, the frame ends here, skipping NPCs, magic, snow, camera
            // and redraw.
            if (player.run(-1, nKey, nPoint)) {
                return false;
            }
            runNPC(-1, nKey, 0);
            runMagic();
            if (snow != null) {
                for (int i = 0; i < snow.length; i++) {
                    snow[i].run();
                }
            }
            // The camera follows the player unless ScreenCenter locks it.
            if (!ScreenCenter) {
                bufferMap.PlayerCenter(player);
            }
            break;
        case GS_INFO:
            // Returns without any redraw request.
            return false;
        case GS_NPCMAP:
            // Each panel status creates its panel only once in nother and sets GameUI.nDrawClass
            // so draw() casts to the same class; keys are then forwarded to it.
            if (nother.size() == 0) {
                GameUI.nDrawClass = 4; // 地图
                nother.addElement(new NpcMap(this));
            }
            ( (NpcMap) nother.elementAt(0)).doKey(nKey, ns, nPoint);
            break;
        case GS_NPCSTATUS:
            if (nother.size() == 0) {
                GameUI.nDrawClass = 0; // 人物
                nother.addElement(new NpcStatus(this));
            }
            ( (NpcStatus) nother.elementAt(0)).doKey(nKey, ns, nPoint);
            break;
        case GS_NPCGOODS:
            if (nother.size() == 0) {
                GameUI.nDrawClass = 1; // 物品
                nother.addElement(new NpcGoods(this));
            }
            ( (NpcGoods) nother.elementAt(0)).doKey(nKey, ns, nPoint);
            break;
        case GS_NPCSKILL:
            if (nother.size() == 0) {
                GameUI.nDrawClass = 2; // 技能
                nother.addElement(new NpcSkill(this));
            }
            ( (NpcSkill) nother.elementAt(0)).doKey(nKey, ns, nPoint);
            break;
        case GS_NPCTASK:
            if (nother.size() == 0) {
                GameUI.nDrawClass = 3; // 任务
                nother.addElement(new NpcTask(this));
            }
            ( (NpcTask) nother.elementAt(0)).doKey(nKey, ns, nPoint);
            break;

        case GS_NPCTITLE:
            if (nother.size() == 0) {
                GameUI.nDrawClass = 5; // 勋章
                nother.addElement(new NpcTitle(this));
            }
            ( (NpcTitle) nother.elementAt(0)).doKey(nKey, ns, nPoint);
            break;
        case GS_NPCSYSTEM:
            if (nother.size() == 0) {
                GameUI.nDrawClass = 6; // 系统
                nother.addElement(new NpcSystem(this));
            }
            ( (NpcSystem) nother.elementAt(0)).doKey(nKey, ns, nPoint);
            break;
        case GS_NPCSMS:
            if (nother.size() == 0) {
                GameUI.nDrawClass = 7;
                nother.addElement(new NpcSMS(this));
            }
            ( (NpcSMS) nother.elementAt(0)).doKey(nKey, ns, nPoint);
            break;
        case GS_NPCMAIN:
            if (nother.size() == 0) {
                GameUI.nDrawClass = 8; // 主菜单
                nother.addElement(new NpcMain(this));
            }
            ( (NpcMain) nother.elementAt(0)).doKey(nKey, ns, nPoint);
            break;
        case GS_NPCSHOPPING:
            if (nother.size() == 0) {
                GameUI.nDrawClass = 10; // 商店
                nother.addElement(new NpcShopping(this));
            }
            ( (NpcShopping) nother.elementAt(0)).doKey(nKey, ns, nPoint);
            break;
        case GS_FIGHTGUT: // 过程
            // Map 36 plays the intro. Any other map switches to GS_RUN and fires the entry script
            // from nItemInfo[1] and strItemInfo[1], then falls into default.
            if (TollGate == 36) {
                // nCGcurrent walks the scenes of the first object's frame set, and nCGFrame walks
                // the frames within a scene. onlyOne makes the opening script fire once at scene
                // 0.
                if (nCGcurrent < disp.nObjPos[nObjItem[0][0]].length) { //只播放一次片头
                    if ( (nCGcurrent == 0) && !onlyOne) {
                        gameshare.trigger(nItemInfo[1],12, getSetNPCStatus( -1, 1, 0, false), getSetNPCStatus( -1, 0, 0, false), strItemInfo[1], null);
                        onlyOne = true;
                    }
                    if (nCGFrame < disp.nObjPos[nObjItem[0][0]][nCGcurrent].length - 1) { //当前图没播完时继续播放
                        nCGFrame++; //播放下一张图
                    } else {
                        // At a scene's last frame, scenes other than 1 to 3 that have a caption
                        // show one caption line per frame as an alert, then advance. Scenes 1 to 3
                        // are captioned in draw() instead.
                        if ( (nCGcurrent < (strItemInfo[0].length)) &&
                             (nCGcurrent != 1) && (nCGcurrent != 2) &&
                             (nCGcurrent != 3)) //该画面有字幕才显示字幕
                        {
                            String[] str = CatDisp.splitString(
                                    strItemInfo[0][nCGcurrent], '\n');

                            if ( (str.length > 1) && (str != null) &&
                                 (nCGFont < str.length)) //当前画面字幕未播放完毕
                            {
                                Dialog.getInstance(this).alert(str[nCGFont],
                                        null, 5);
                                nCGFont++; //显示下一句字幕
                            } else {
                                nCGFont = 0;
                                nCGcurrent++; //播放下一帧图
                                nCGFrame = 0;
                            }
                        } else {
                            nCGFont = 0;
                            nCGcurrent++; //播放下一帧图
                            nCGFrame = 0;
                        }
                    }
                }

                // Playback continues with a 100 ms sleep per frame until the scenes run out or key
                // -7 is pressed. Then the counters reset and the closing script from nItemInfo[2]
                // fires.
                if ( (nCGcurrent < disp.nObjPos[nObjItem[0][0]].length) &&
                    (disp.getKey() != -7)) { // -7 键跳过片头
                    bUpdate |= 1;
                    disp.sleep(100);

                } else {
                    nCGcurrent = 0;
                    nCGFrame = 0;
                    nCGFont = 0;
                    onlyOne = false;

                    gameshare.trigger(nItemInfo[2],12, getSetNPCStatus( -1, 1, 0, false), getSetNPCStatus( -1, 0, 0, false), strItemInfo[2], null);

                    return false;
                }
            } else {
                getSetStatus(0, GS_RUN, true);
                gameshare.trigger(nItemInfo[1],12, getSetNPCStatus( -1, 1, 0, false), getSetNPCStatus( -1, 0, 0, false), strItemInfo[1], null);
            }

        default:
            break;
        }
        // Bit 1 rebuilds drawObjs from the player and every NPC through insert(), and any set bit
        // asks disp for a repaint. draw() clears the flags when no panel is open.
        if (bUpdate != 0) // 刷新背景
        {
            if ( (bUpdate & 2) != 0) {
                drawObjs.removeAllElements();
                insert(player);
                for (int i = 0; i < npcs.size(); i++) {
                    insert( (XObj) npcs.elementAt(i));
                }
            }
            disp.update();
        }

        return false;
    }

    protected boolean isMenuHide() {
        // True in every status except GS_RUN.
        return getSetStatus(0, 0, false) != GS_RUN; // 游戏开始后隐藏
    }

    // 新游戏
    boolean newGame() {
        // Clearing every NPC status array makes the next loadMap treat each map as a first visit.
        for (int i = 0; i < nNPCStatus.length; i++)
        {
            nNPCStatus[i] = null;
        }
        for (int i = 0; i < nGameStatus.length; i++) {
            nGameStatus[i] = 0;
        }
        bOver = false;
        // The status is set to GS_FIGHTGUT before the shared objects and the player are rebuilt.
        getSetStatus(0, GS_FIGHTGUT, true);
        Fin_AllRest();
        player = new XPlayer(this);
        gameshare.triggerSystem(GameShare.TRI_LOAD, false);
        player.reset();
        // 初始化任务数据
        for (int i = 0; i < nGameTask.length; i++) {
            // For each of the 30 slots, task records 0 through size/2 - 2 of nTaskData are
            // scanned; size 12 scans records 0 to 4. A record whose field 0 matches the slot
            // copies fields 1 to 3 into columns 1 to 3 and zeroes the state and progress.
            for (int j = 0; j <= ( (disp.nTaskData.size()) / 2 - 2); j++) {
                int nID = disp.vecGetSetData(disp.nTaskData, j, 0, 0, null,
                                             false);
                if (nID == i) {
                    nGameTask[i][0] = 0;
                    nGameTask[i][1] = (byte) disp.vecGetSetData(disp.nTaskData,
                            j, 1, 0, null, false);
                    nGameTask[i][2] = (byte) disp.vecGetSetData(disp.nTaskData,
                            j, 2, 0, null, false);
                    nGameTask[i][3] = (byte) disp.vecGetSetData(disp.nTaskData,
                            j, 3, 0, null, false);
                    nGameTask[i][4] = 0;
                }
            }
        }
        for (int i = 0; i < disp.nSMSData.length; i++)
            disp.nSMSData[i] = 0;

        killEnemy = 0; // 杀死小怪物总数
        killOrc = 0; // 杀死兽人总数
        killChuanShuo = 0; // 杀死传说勇士总数
        killBandit = 0; // 杀死土匪总数
        useItemTime = 0; // 使用药剂总数
        //初始化称号
        for (int i = 0; i < 8; i++) {
            this.nTitleLevel[i] = 0;
            for (int j = 0; j < 2; j++) {
                this.nTitle[i][j] = 0;
            }
        }
        CheckTitleLevel(7, false);
        player.TryFlyTime = 10;
        short[] C_Temp = new short[] {
                94,
                6,
                10
        };
        // Starting inventory: three addObj calls with type 6 and false as the last flag, where the
        // goods pick-up in passAble passes true.
        player.addObj(C_Temp[0], C_Temp[1], C_Temp[2], false);
        C_Temp = new short[] {
                97,
                6,
                3
        };
        player.addObj(C_Temp[0], C_Temp[1], C_Temp[2], false);
        C_Temp = new short[] {
                127,
                6,
                3
        };
        player.addObj(C_Temp[0], C_Temp[1], C_Temp[2], false);

        this.disp.replaceUI(9, 9);
        this.disp.replaceUI(29, 29);

        this.disp.resLoadTri(true);

        return true;
    }

    // 重建游戏共用对象
    void Fin_AllRest() {
        // New GameShare and GamesData are built bound to this session, the SMSCanvas instance is
        // fetched, and the intro counters are rewound.
        gameshare = new GameShare(this);
        gamesData = new GamesData(this);
        smscanvas = SMSCanvas.getInstance(this.disp, this);
        nCGcurrent = 0;
        nCGFont = 0;
        nCGFrame = 0;
    }

    //切换地图时的重置工作
    void ChangeTheMap() {
        // loadMap calls this for every map except 36. It closes any open panel, clears the hit and
        // critical display, unlocks the camera and resets nTaskCount.
        nother.removeAllElements();
        GameUI.nDrawClass = -1;
        player.nHurtUi = 0;
        nDrawHurtUI = false;
        nCritical = false;
        ScreenCenter = false;
        bActivity = false;
        nTaskCount = 0;

    }

    // 退出游戏
    // 返回 : boolean - 是否确认退出
    boolean quitGame() {
        // A refusal returns false with nothing changed. On confirmation, TRI_LEAVE runs on both
        // system trigger sets and then the NPCs, before the map, dialog and player are released.
        if (! (Dialog.getInstance(this).ask(disp.getString(6, -1), 0))) {
            return false;
        }
        gameshare.triggerSystem(GameShare.TRI_LEAVE, false); // 执行退出脚本
        gameshare.triggerSystem(GameShare.TRI_LEAVE, true);
        runNPC(GameShare.TRI_LEAVE, 0, 0);
        disp.freeMap(this);
        if (bufferMap != null) {
            bufferMap = null; // 对象设为空
        }
        Dialog.getInstance(this).freeDialog();
        player = null; // 对象清空
        disp.Fin_freeData(); // 全局释放
        System.gc();
        return true;
    }

    // 取得随机数
    // 参数 : [nv] - 范围
    // 返回 : int - 值
    protected int getRand(int nv) {
        // >>> 1 clears the sign bit, giving 0 to 2^31-1. A positive nv reduces that to 0..nv-1;
        // otherwise the raw non-negative value is returned.
        int ir = rand.nextInt() >>> 1;
        if (nv > 0) {
            ir %= nv;
        }
        return ir;
    }

    // 显示游戏画面
    // 参数 : [g] - 绘图类
    void draw(Graphics g) {
        int i;
        short[] C_Goods;
        int iconID;
        if (bHide) {
            return;
        }
        // Intro: the screen is cleared to black and the current scene frame is drawn centred. From
        // scene 5 on, 35-pixel black bars cover the top and bottom.
        if (TollGate == 36) {
            if (nCGcurrent < disp.nObjPos[nObjItem[0][0]].length) //只播放一次片头
            {
                g.setColor(0);
                g.fillRect(0, 0, CatDisp.decWidth, CatDisp.decHeight);
                if (nCGcurrent >= 0) {
                    int wy = 35;
                    disp.drawFrame(g, disp.nObjPos[nObjItem[0][0]][nCGcurrent],
                                   CatDisp.decWidth / 2, CatDisp.decHeight / 2,
                                   nCGFrame, -1, null);

                    g.setColor(0);
                    if (nCGcurrent >= 5)
                    {
                        //画出黑边条
                        g.fillRect(0, 0, CatDisp.decWidth, wy);
                        g.fillRect(0, CatDisp.decHeight - wy, CatDisp.decWidth,
                                   wy);
                    }
                    if ( (nCGcurrent < (strItemInfo[0].length)) &&
                        ((nCGcurrent == 1) || (nCGcurrent == 2) ||
                        (nCGcurrent == 3))) //该画面有字幕才显示字幕
                    {
                        String[] str = CatDisp.splitString(strItemInfo[0][
                                nCGcurrent], '\n');

                        g.setColor(0xffffff);
                        if ( (str.length > 1) && (str != null) &&
                            (nCGFont < str.length) &&
                            ( (nCGFrame / 33) == nCGFont)) {

                            //画出字幕
                            String[] str2 = disp.splitString(str[nCGFont],
                                    CatDisp.decWidth -
                                    16, true, 0, true);
                            for (int line = 0; line < str2.length; line++) {
                                if ( (nCGFrame % 33) < 25) {
                                    // Each line is centred horizontally. Lines sit 20 pixels
                                    // apart, and the block starts 10 pixels per line above a
                                    // baseline at decHeight - (decHeight - 180)/4.
                                    g.drawString(str2[line],
                                                 CatDisp.decWidth / 2 -
                                                 disp.font.stringWidth(str2[line]) / 2,
                                                 CatDisp.decHeight -
                                                 (CatDisp.decHeight - 180) / 4 -
                                                 str2.length * 10 + line * 20,
                                                 0);
                                }
                            }
                            if ( (nCGFrame % 33) == 32) {
                                nCGFont++; //显示下一句字幕
                            }

                            if (nCGFont >= str.length) {
                                nCGFont = 0;
                            }
                        }
                    }
                    GameUI.drawCommand(g, "", "跳过", 5, CatDisp.decHeight,
                                       0xffffff);
                } else {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, CatDisp.decWidth, CatDisp.decHeight);
                }
            }
        } else {
            // The map layer is painted only when bit 0 or 1 of bUpdate is set and inUI is false.
            if ( (bUpdate & 3) != 0 && !inUI) {
                if (bufferMap != null) {

                    //画出震动
                    bufferMap.runVibrate(g);
                    // A running white or black screen effect replaces the buffered map for this
                    // frame.
                    if (!bufferMap.runWhiteScreen(g) &&
                        !bufferMap.runBlackScreen(g)) {
                        bufferMap.drawBuffer(g);
                    }
                    //画出掉落的物品
                    for (i = 0; i < gamesData.downGoods.size(); i++) {

                        C_Goods = (short[]) gamesData.downGoods.elementAt(i);
                        if (C_Goods[3] == 4) {
                            iconID = 20;
                        } else

                        if (C_Goods[3] == 5) {
                            iconID = (byte) (disp.vecGetSetData(disp.nItemData,
                                    C_Goods[0], 2, 0, null, false) - 1);
                        } else {
                            iconID = (byte) (disp.vecGetSetData(disp.
                                    nFurnishmentData,
                                    C_Goods[0], 1, 0, null, false) - 1);
                        }
                        disp.drawUI(g, disp.uiSTRole,
                                    C_Goods[1] + nWorkData[6] - 8,
                                    C_Goods[2] + nWorkData[7] - 8, 9,
                                    iconID, nWorkClip);

                    }
                    bufferMap.drawItem(g);

                    if (bufferMap.cntWScreen > 0) {
                        --bufferMap.cntWScreen;
                    }
                    // While a vibration is running, the translation by cntX, cntY is undone here,
                    // so the weather, pad and HUD below are not shaken.
                    if (bufferMap.cntVibrate > 0) { //震动后复位
                        g.translate( -bufferMap.cntX, -bufferMap.cntY);
                    }
                    drawWeather(g);
                    if (TollGate != 36) {
                        if (disp.dp != null) {
                            disp.dp.DrawDpad(g);
                        }

                    }

                    player.drawUI(g);
                    if (player.drawJZXtime > 0) {
                        disp.drawUI(g, disp.uiSTRole, CatDisp.decWidth / 2,
                                    CatDisp.decHeight / 2, 19, -1,
                                    null);
                    }

                    bufferMap.runPullBlackScreen(g);
                }

            }
            //画出UI，数据等
            if (GameUI.nDrawClass != -1) {
                if (nother == null || nother.size() == 0) {
                    return;
                }
                inUI = false;
                switch (GameUI.nDrawClass) {
                case 0:
                    ( (NpcStatus) nother.elementAt(0)).drawUI(g,
                            GameUI.nDrawClass);
                break;
                case 1:
                    ( (NpcGoods) nother.elementAt(0)).drawUI(g,
                            GameUI.nDrawClass);
                break;
                case 2:
                    ( (NpcSkill) nother.elementAt(0)).drawUI(g,
                            GameUI.nDrawClass);
                break;
                case 3:
                    ( (NpcTask) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                break;
                case 4:
                    ( (NpcMap) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                break;
                case 5:
                    ( (NpcTitle) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                break;
                case 6:
                    ( (NpcSystem) nother.elementAt(0)).drawUI(g,
                            GameUI.nDrawClass);
                break;
                case 7:
                    ( (NpcSMS) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                break;
                case 8:
                    ( (NpcMain) nother.elementAt(0)).drawUI(g, GameUI.nDrawClass);
                break;
                case 10:
                    ( (NpcShopping) nother.elementAt(0)).drawUI(g,
                            GameUI.nDrawClass);
                break;
                default:
                    break;
                }
            } else {
                bUpdate = 0;
            }
        }
    }

    //绘制天气
    void drawWeather(Graphics g) {
        // Nothing is drawn during a black screen. The listed maps use weather mode 3, and every
        // other map uses 0.
        if (snow != null && !bufferMap.cntBlackScreen) {
            int weather = 0;
            if (TollGate == 0 || TollGate == 1 || TollGate == 2 ||
                TollGate == 3 || TollGate == 4 || TollGate == 5 ||
                TollGate == 6 || TollGate == 7 || TollGate == 8 ||
                TollGate == 11 || TollGate == 12 || TollGate == 13 ||
                TollGate == 16 || TollGate == 17 || TollGate == 18 ||
                TollGate == 21 || TollGate == 22 || TollGate == 23 ||
                TollGate == 32 || TollGate == 33) {
                weather = 3;
            }
            snow[0].draw(g, weather);
        }
    }

    // 设定或者取得 NPC 状态
    // 参数 : [iMap] - 地图, 小于 0 为当前地图
    // [id] - NPC
    // [nValue] - 值
    // [bSet] - set标志
    // 返回 : byte
    byte getSetNPCStatus(int iMap, int id, int nValue, boolean bSet) {
        byte value;
        // A negative iMap means the current map, taken from byte 2 of nGameStatus[1]. The method
        // returns 7 when that map has no status array yet or id is out of range, and 0 after a
        // set.
        int i = (iMap < 0) ? getSetStatus(2, 0, false) : iMap;
        byte[] ps = nNPCStatus[i];
        if (ps == null) {
            return 0x7;
        }
        if (id < 0 || id >= ps.length) {
            return 0x07;
        }
        if (ps == null) {
            value = 0;
        } else if (bSet) {
            ps[id] = (byte) nValue;
            value = 0;
        } else {
            value = ps[id];
        }
        return value;
    }

    // 设定或者取得状态
    // 参数 : id:0,状态, 1, 临时, 2, 地图, 3 其他
    // [nValue] - 值
    // [bSet] - set标志
    // 返回 : int - 取得的值, 设定时为 0
    int getSetStatus(int id, int nValue, boolean bSet) {
        int ib;
        // Ids 0 to 3 address 8-bit fields of nGameStatus[1] at bit id*8. Setting id 2 to 5 clears
        // bits 16 to 23 and ORs in 5 << 16. nValue is not masked, so callers must keep it within 0
        // to 255.
        if (!bSet) {
            int nv = 0;
            if (id < 4) {
                ib = id << 3;
                nv = ( (nGameStatus[1] >> ib) & 0xff);
            } else {
                ib = id << 4;
                nv = ( (nGameStatus[2] >> ib) & 0xffff);
            }
            return nv;
        } else {
            if (id < 4) {
                ib = id << 3;
                nGameStatus[1] &= ~(0xff << ib);
                nGameStatus[1] |= nValue << ib;
            } else {
                // Ids 4 and up use 16-bit fields of nGameStatus[2], shifted by id << 4.
                ib = id << 4;
                nGameStatus[2] &= ~(0xffff << ib);
                nGameStatus[2] |= nValue << ib;
            }
        }
        return 0;
    }

    // 限定范围
    // 参数 : [nv] - 数字
    // [min] - 最小值
    // [max] - 最大值
    // 返回 : int - 值
    int minmax(int nv, int min, int max) {
        // Clamps nv to the range min..max; if min exceeds max, the result is max.
        if (nv < min) {
            nv = min;
        }
        if (nv > max) {
            nv = max;
        }
        return nv;
    }

    // 物品数量
    // 返回 : byte - 数量
    byte ItemAmount(int ns, boolean bp, boolean body) {
        // With bp true, the count is byte 2 of the first nGoods entry whose id is ns. When body is
        // also true, 1 is added if any of the six slots nByteData[14..19] holds ns + 1. With bp
        // false, the count is slot ns of nArrayGoods.
        byte Amount = 0;
        int i;
        if (bp) {
            for (i = 0; i < player.nGoods.size(); i++) {
                byte[] C_Temp = (byte[]) player.nGoods.elementAt(i);
                if (ns == C_Temp[0]) {
                    Amount = (C_Temp[2]);
                    break;
                }
            }
            if (body) {
                for (i = 0; i < 6; i++) {
                    if (ns ==
                        (player.nByteData[i + 14] - 1)) {
                        Amount++;
                        return Amount;
                    }
                }
            }
        } else {
            Amount = player.nArrayGoods[ns][2];
        }
        return Amount;
    }

    // 取得物品的组合类型
    // 参数 : [id] - 物品
    // 返回 : byte
    byte isGroupItem(short id) {
        byte vaule;
        // Ids are 1-based, so field 6 of record id-1 in nFurnishmentData is read. An id of 0 or
        // below gives -1.
        if (id <= 0) {
            vaule = -1;
        } else {
            vaule = (byte) disp.vecGetSetData(disp.nFurnishmentData, id - 1, 6,
                                              0, null, false);
        }
        return vaule;
    }

    void Fin_GameTask(int id) {
        // An active task becomes done once progress (column 4) reaches the target (column 3);
        // target 5 with progress 5 sets state 2. nTaskCount becomes 9 only if it was 0.
        if (nGameTask[id][0] == 1) { //任务激活时执行
            if (nGameTask[id][4] >= nGameTask[id][3]) { //目前完成的数目大于等于需求的目标数
                nGameTask[id][0] = 2;
                if (nTaskCount == 0) {
                    nTaskCount = 9;
                }
            }
        }
    }

    // 勋章名称
    String GetTitleName(int index) {
        // Entry index is track * 6 + level, so track 1 at level 2 reads entry 8.
        int pos = index * 6 + this.nTitle[index][0];
        return this.nTitleName[pos];
    }

    String GetNextTitleName(int index) {
        // Reads the entry one past the current level, i.e. the name the next level would give.
        int pos = index * 6 + this.nTitle[index][0] + 1;
        return this.nTitleName[pos];
    }

    // 勋章效果
    String GetTitleInfo(int index) {
        // Same index as GetTitleName, taken from the effect table.
        int pos = index * 6 + this.nTitle[index][0];
        return this.nTitleInfo[pos];
    }

    String GetNextTitleInfo(int index) {
        // Effect text of the level after the current one.
        int pos = index * 6 + this.nTitle[index][0] + 1;
        return this.nTitleInfo[pos];
    }

    // 勋章到达条件
    String GetTitleCondition(int index) {
        // Because the condition table is shifted by one, this returns the requirement for the next
        // level.
        int pos = index * 6 + this.nTitle[index][0];
        return this.nTitleCondition[pos];
    }

    // 检查称号等级
    void CheckTitleLevel(int index, boolean show) {
        // Each track's level is set from the highest threshold reached; for example, killOrc 45
        // gives level 2. Counts below the first threshold leave the level unchanged. A popup shows
        // only when the level rises above nTitleLevel and show is true. Track 0 gives no popup for
        // reaching level 1.
        byte temp = 0;
        switch (index) {
        case 0: //杀死兽人总数
            if (this.killOrc >= 200) {
                this.nTitle[index][0] = 5;
            } else if (this.killOrc >= 100) {
                this.nTitle[index][0] = 4;
            } else if (this.killOrc >= 50) {
                this.nTitle[index][0] = 3;
            } else if (this.killOrc >= 30) {
                this.nTitle[index][0] = 2;
            } else if (this.killOrc >= 3) {
                this.nTitle[index][0] = 1;
            }
            // 设置称号级别
            if (this.nTitle[index][0] > this.nTitleLevel[index]) {
                this.nTitleLevel[index] = this.nTitle[index][0];
                if (show) {
                    if (this.nTitleLevel[index] != 1)
                        Dialog.getInstance(this).
                                alert("获得新勋章", null, 2); //显示功勋等级
                }
            }
            break;
        case 1: //杀死传说类总数
            if (this.killChuanShuo >= 6) {
                this.nTitle[index][0] = 5;
            } else if (this.killChuanShuo >= 4) {
                this.nTitle[index][0] = 4;
            } else if (this.killChuanShuo >= 3) {
                this.nTitle[index][0] = 3;
            } else if (this.killChuanShuo >= 2) {
                this.nTitle[index][0] = 2;
            } else if (this.killChuanShuo >= 1) {
                this.nTitle[index][0] = 1;
            }
            // 设置称号级别
            if (this.nTitle[index][0] > this.nTitleLevel[index]) {
                this.nTitleLevel[index] = this.nTitle[index][0];
                if (show)
                    Dialog.getInstance(this).
                            alert("获得新勋章", null, 2); //显示功勋等级
            }
            break;
        case 2: //土匪杀死总数
            if (this.killBandit >= 200) {
                this.nTitle[index][0] = 5;

            } else if (this.killBandit >= 100) {
                this.nTitle[index][0] = 4;
            } else if (this.killBandit >= 50) {
                this.nTitle[index][0] = 3;
            } else if (this.killBandit >= 30) {
                this.nTitle[index][0] = 2;
            } else if (this.killBandit >= 10) {
                this.nTitle[index][0] = 1;
            }
            // 设置称号级别
            if (this.nTitle[index][0] > this.nTitleLevel[index]) {
                this.nTitleLevel[index] = this.nTitle[index][0];
                if (show)
                    Dialog.getInstance(this).
                            alert("获得新勋章", null, 2); //显示功勋等级
            }
            break;
        case 3: //拥有的金币数
            // Money can fall, so temp only raises the level and never lowers it. The track keeps
            // the best level ever reached.
            if (player.nMoney >= 99999) {
                temp = 5;
            } else if (player.nMoney >= 50000) {
                temp = 4;
            } else if (player.nMoney >= 10000) {
                temp = 3;
            } else if (player.nMoney >= 5000) {
                temp = 2;
            } else if (player.nMoney >= 1000) {
                temp = 1;
            }
            // 保持获得最高的金币勋章
            if (temp > this.nTitle[index][0])
                this.nTitle[index][0] = temp;
            // 设置称号级别
            if (this.nTitle[index][0] > this.nTitleLevel[index]) {
                this.nTitleLevel[index] = this.nTitle[index][0];
                if (show)
                    Dialog.getInstance(this).
                            alert("获得新勋章", null, 2); //显示功勋等级
            }
            break;
        case 4: //打小怪物总数
            if (this.killEnemy >= 400) {
                this.nTitle[index][0] = 5;
            } else if (this.killEnemy >= 300) {
                this.nTitle[index][0] = 4;
            } else if (this.killEnemy >= 150) {
                this.nTitle[index][0] = 3;
            } else if (this.killEnemy >= 50) {
                this.nTitle[index][0] = 2;
            } else if (this.killEnemy >= 20) {
                this.nTitle[index][0] = 1;
            }
            // 设置称号级别
            if (this.nTitle[index][0] > this.nTitleLevel[index]) {
                this.nTitleLevel[index] = this.nTitle[index][0];
                if (show)
                    Dialog.getInstance(this).
                            alert("获得新勋章", null, 2); //显示功勋等级
            }
            break;
        case 5: //使用药剂总数
            if (this.useItemTime >= 90) {
                this.nTitle[index][0] = 5;
            } else if (this.useItemTime >= 70) {
                this.nTitle[index][0] = 4;
            } else if (this.useItemTime >= 50) {
                this.nTitle[index][0] = 3;
            } else if (this.useItemTime >= 30) {
                this.nTitle[index][0] = 2;
            } else if (this.useItemTime >= 10) {
                this.nTitle[index][0] = 1;
            }
            // 设置称号级别
            if (this.nTitle[index][0] > this.nTitleLevel[index]) {
                this.nTitleLevel[index] = this.nTitle[index][0];
                if (show)
                    Dialog.getInstance(this).
                            alert("获得新勋章", null, 2); //显示功勋等级
            }
            break;
        case 6: //等级
            if (player.nByteData[5] >= 50) {
                this.nTitle[index][0] = 5;
            } else if (player.nByteData[5] >= 35) {
                this.nTitle[index][0] = 4;
            } else if (player.nByteData[5] >= 20) {
                this.nTitle[index][0] = 3;
            } else if (player.nByteData[5] >= 10) {
                this.nTitle[index][0] = 2;
            } else if (player.nByteData[5] >= 5) {
                this.nTitle[index][0] = 1;
            }
            // 设置称号级别
            if (this.nTitle[index][0] > this.nTitleLevel[index]) {
                this.nTitleLevel[index] = this.nTitle[index][0];
                if (show)
                    Dialog.getInstance(this).
                            alert("获得新勋章", null, 2); //显示功勋等级
            }
            break;
        // When the SMS medal bonus is equipped (nTitle[7][1] == 1), each level change removes the
        // old level's bonus before adding the new one, so the stats never hold two levels at once.
        // The step to level 1 sets the level without this swap.
        case 7: //短信总数
            if (sendSmsNumber >= 16) {
                if (this.nTitle[index][1] == 1) {
                    EquipSmsTitle(this.nTitle[index][0], -1);
                    this.nTitle[index][0] = 5;
                    EquipSmsTitle(this.nTitle[index][0], 1);
                }
                this.nTitle[index][0] = 5;
            } else if (sendSmsNumber >= 12) {
                if (this.nTitle[index][1] == 1) {
                    EquipSmsTitle(this.nTitle[index][0], -1);
                    this.nTitle[index][0] = 4;
                    EquipSmsTitle(this.nTitle[index][0], 1);
                }
                this.nTitle[index][0] = 4;
            } else if (sendSmsNumber >= 8) {
                if (this.nTitle[index][1] == 1) {
                    EquipSmsTitle(this.nTitle[index][0], -1);
                    this.nTitle[index][0] = 3;
                    EquipSmsTitle(this.nTitle[index][0], 1);
                }
                this.nTitle[index][0] = 3;
            } else if (sendSmsNumber >= 4) {
                if (this.nTitle[index][1] == 1) {
                    EquipSmsTitle(this.nTitle[index][0], -1);
                    this.nTitle[index][0] = 2;
                    EquipSmsTitle(this.nTitle[index][0], 1);
                }
                this.nTitle[index][0] = 2;
            } else if (sendSmsNumber >= 1) {
                this.nTitle[index][0] = 1;
            }
            // 设置称号级别
            if (this.nTitle[index][0] > this.nTitleLevel[index]) {
                this.nTitleLevel[index] = this.nTitle[index][0];
                if (show)
                    Dialog.getInstance(this).
                            alert("获得新勋章", null, 2); //显示功勋等级
            }
            break;
        }
    }

    // 装备或卸下短信勋章的属性加成
    void EquipSmsTitle(int level, int add) //level,add
    {
        // add is +1 to apply a level's bonus and -1 to remove it. nShortData 7 and 9 (and 8 from
        // level 4 on) change by the level value, and 5 by three times that value. Removing level 3
        // therefore subtracts 30, 30 and 90.
        switch (level) {
        case 1:
        {
            player.nShortData[7] += 2 * add;
            player.nShortData[9] += 2 * add;
            player.nShortData[5] += 6 * add;
        }
        break;
        case 2: {
            player.nShortData[7] += 10 * add;
            player.nShortData[9] += 10 * add;
            player.nShortData[5] += 30 * add;

        }
        break;
        case 3: {
            player.nShortData[7] += 30 * add;
            player.nShortData[9] += 30 * add;
            player.nShortData[5] += 30 * 3 * add;
        }
        break;
        case 4: {
            player.nShortData[7] += 40 * add;
            player.nShortData[8] += 40 * add;
            player.nShortData[9] += 40 * add;
            player.nShortData[5] += 40 * 3 * add;
        }
        break;
        case 5: {
            player.nShortData[7] += 70 * add;
            player.nShortData[8] += 70 * add;
            player.nShortData[9] += 70 * add;
            player.nShortData[5] += 70 * 3 * add;
        }
        break;

        }
    }

    // 发送短信
    boolean Fin_SMSSend(int id, String str, int amount, int sa) { //  amount 购买道具的数量
        // amount * 20 / 10 is exactly amount * 2, so amount 3 gives 6.
        int total_price = amount * 20 / 10;
        String strTotal_price = Integer.toString(total_price);
        String strMsg;

        // The base text is line id of strGameData[30]. The listed ids append the count already
        // sent from one nSMSSendNum slot, and the count still needed against a fixed total of 2, 3
        // or 4. For example, id 17 with one sent says two more are needed.
        strMsg = CatDisp.splitString(disp.strGameData[30], '\n')[id];
        if (id == 7) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[7] +
                     "条短信，还需发送" +
                     (3 - 1 - disp.nSMSSendNum[7]) + "条短信。" + "您已购买过" +
                     disp.nSMSEver[2] + "次惊喜升级。";

        } else if (id == 0) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[2] + "条短信，还需发送" +
                     (2 - disp.nSMSSendNum[2]) + "条短信。";
        } else if (id == 2) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[0] + "条短信，还需发送" +
                     (2 - disp.nSMSSendNum[0]) + "条短信。";
        } else if (id == 6) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[3] + "条短信，还需发送" +
                     (2 - disp.nSMSSendNum[3]) + "条短信。";
        } else if (id == 8) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[1] + "条短信，还需发送" +
                     (2 - disp.nSMSSendNum[1]) + "条短信。";
        } else if (id == 17) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[4] + "条短信，还需发送" +
                     (3 - disp.nSMSSendNum[4]) + "条短信。";
        } else if (id == 18) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[5] + "条短信，还需发送" +
                     (4 - disp.nSMSSendNum[5]) + "条短信。";
        } else if (id == 5) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[6] + "条短信，还需发送" +
                     (3 - 1 - disp.nSMSSendNum[6]) + "条短信。";
        } else if (id == 11) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[8] + "条短信，还需发送" +
                     (2 - disp.nSMSSendNum[8]) + "条短信。";
        } else if (id == 13) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[9] + "条短信，还需发送" +
                     (2 - disp.nSMSSendNum[9]) + "条短信。";
        } else if (id == 15) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[10] + "条短信，还需发送" +
                     (2 - disp.nSMSSendNum[10]) + "条短信。";
        } else if (id == 16) {
            strMsg = strMsg + "您已发送" + disp.nSMSSendNum[11] + "条短信，还需发送" +
                     (2 - disp.nSMSSendNum[11]) + "条短信。";
        }

        // Both price placeholders are filled before the message is shown and sent.
        strMsg = Games.replace(strMsg, "[TOTAL_PRICE]", strTotal_price);
        strMsg = Games.replace(strMsg, "[PRICE]", "2");
        strMsg = strMsg +
                 "点击“确认”开始享受服务，返回则不扣费。客服电话：010-00000000。以上内容由示例游戏服务提醒，感谢您使用本公司业务，信息费2元/条，继续点播开始享受服务，点击返回则不扣费。客服电话：0000-00000000。";
        str = "SMS_CODE_PLACEHOLDER";
        // The result of sendSMS is passed straight back to the caller.
        boolean result = (SMSCanvas.getInstance(disp, this).sendSMS(0,
                "10600000000",
                str, strMsg, amount, sa));

        return result;
    }

    // 替换字符串中的所有目标子串
    public static String replace(String source, String dest, String repl) {
        // If dest and repl are the same reference, source is returned unchanged. Otherwise the
        // text before each match is appended with repl, and whatever follows the last match is
        // appended at the end. replace("a[P]b[P]", "[P]", "2") gives "a2b2".
        boolean flag;
        flag = dest == repl;
        String s1 = source;
        if (!flag) {
            String s2 = source;
            int k = ("" + s2).indexOf(dest);
            s1 = "";
            for (; k >= 0; k = ("" + s2).indexOf(dest)) {
                String s3 = s2.substring(0, k);
                s1 = s1 + s3 + repl;
                k += dest.length();
                if (k >= source.length()) {
                    String s4 = "";
                    s2 = s4;
                    break;
                }
                s2 = s2.substring(k);
            }

            s1 = s1 + s2;
        }
        return s1;
    }
}
