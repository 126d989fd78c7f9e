/*
 * Shows a full-screen dialog over the game map and sends one or more short messages. A caller
 * invokes sendSMS, which fills the shared fields, switches the display to this canvas and blocks
 * while a worker thread runs run(). keyPressed and pointerPressed only store a key code in
 * commandKeyNew, which run() polls to scroll the text, confirm or cancel. On confirm, each message
 * goes through startSend, which blocks while a second thread calls SMSSender.send, and counters
 * are saved after each success. paint picks the prompt, progress or result layout from
 * SMSSender.getSmsState(), and sendSMS restores the previous display once logicing drops to false.
 */
package jdev;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 短消息处理类
 */
public class SMSCanvas extends Canvas implements SMSObserver, Runnable {

    // ---------------------------------------------
	// singleton 单例
	private static SMSCanvas SMSinstance;
	
	// 供页面显示的变量
	private static volatile int commandKeyNew = 0;	//提前按键
    /**
     * run() copies commandKeyNew into commandKey at the start of each pass, so switchFocus and the
     * confirm and back tests all see one value even if a key arrives mid-pass. commandKeyNew is
     * written from keyPressed on the event thread, which is why it is volatile.
     */
    private static int commandKey = 0;		// 键
    protected RMSMg Rms;
    /**
     * Set by notifyInformation from startSend's worker thread and drawn by paint in states 1 to 5.
     */
    private String strStateInfor = " ";		// 短信状态信息
    // 供逻辑调用的变量
    public String strUrl = null;
    public String strContent = null;
    /**
     * inSending is true while startSend's worker is inside sender.send, and startSend polls it.
     * logicing is true while the run() thread owns the dialog, and sendSMS repaints until it turns
     * false.
     */
    public volatile boolean inSending = false;
    public boolean success = false;
    public volatile boolean logicing = false;
    /**
     * Set in sendSMS and cleared to null when it returns; paint and pointerPressed treat null as
     * "no dialog".
     */
    public String[] word = null;			// 分行后的提示文字
    // -----

    public int page_textsRows = 0;				// 每页显示的行数
    public int page_textsIndex = 0;			// 范围从0到word.length-page_textsRows；
    /**
     * Number of messages run() still sends on confirm: either amount itself, or amount minus the
     * count already recorded for that slot.
     */
    public int senNum = 0;						// 发送次数

    public int saveNum = 0;					// 记录已发送次数的下标加1，-1表示不记录

    // ---------------------------------------------
    SMSSender sender = null;

    protected Games game;
    protected CatDisp disp;

    /**
     * The instance is built on the first call only, so disp and game passed to later calls are
     * ignored.
     */
    public static SMSCanvas getInstance(CatDisp disp, Games game){
    	if(SMSinstance == null){
    		SMSinstance = new SMSCanvas(disp, game);
    	}
    	
    	return SMSinstance;
    }
    private SMSCanvas(CatDisp disp, Games game) {
        this.game = game;
        this.disp = disp;

        initAll();
        this.setFullScreenMode(true);
    }

    private void initAll() {

    }

    /**
     * 外界发送短消息的接口，返回是否成功
     */
    public boolean sendSMS(int type, String strUrl, String strContent,
            String sendString, int amount, int sa) {

        this.strUrl = strUrl;
        this.strContent = strContent;
        // With sa == -1 all amount messages are sent and nothing is recorded. Otherwise sa indexes
        // disp.nSMSSendNum and only the remainder is sent: amount 3 with nSMSSendNum[sa] = 1 gives
        // senNum 2 and saveNum sa + 1, which run() turns back into the index.
        if (sa == -1) {
            this.senNum = amount;
            this.saveNum = -1;
        } else {
            this.senNum = amount - disp.nSMSSendNum[sa];
            this.saveNum = sa + 1;
        }
        // Wraps the prompt to the screen width less a 22-pixel margin.
        word = disp.splitString(sendString, CatDisp.decWidth - 22, false, 0,
                true);

        // Rows that fit in the height minus the 30 pixels reserved below the text, e.g. height 320
        // and nLineH 20 give 14. The cap at word.length keeps switchFocus's upper bound,
        // word.length - page_textsRows, from going negative.
        page_textsRows = (getHeight() - 30) / disp.nLineH;
        if (page_textsRows > word.length) {
            page_textsRows = word.length;
        }

        disp.sms_canvas = true;
        // If no sender is returned, no worker starts; the dialog is only shown for 300 ms and
        // false is returned.
        sender = SMSSender.getSMSSender(this, type);
        Display.getDisplay(CatMID.instance).setCurrent(this);
        if (sender == null) {
            success = false;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
        } else {
            // logicing is set before the thread starts so the wait loop below cannot exit at once.
            logicing = true;
            (new Thread(this)).start();
            // Blocks the caller; repainting every 100 ms lets status text posted through
            // notifyInformation appear.
            while (logicing) {
                try {
                    repaint();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
        // Clears paging, keys and SMSSender state so the next call starts fresh. Nulling word
        // turns off the dialog drawing and the touch areas.
        resetAll();
        word = null;
        repaint();
        Display.getDisplay(CatMID.instance).setCurrent(disp);
        // Runs after every sendSMS call, whatever the result.
        game.CheckTitleLevel(7, true);
        return success;
    }

    /**
     * 翻页
     */
    public void switchFocus() {
    	// Up keys (-1 or KEY_NUM2) move the first visible line back and down keys (-2 or KEY_NUM8)
    	// move it forward. The index is then clamped to 0..word.length - page_textsRows, so 8
    	// lines with 5 rows allow 0 to 3. Other codes leave the index and commandKeyNew alone, so
    	// run() can act on them.
    	if((commandKey == -1 || commandKey
    			== -2 || commandKey == KEY_NUM2 || commandKey == KEY_NUM8) ) {
		    	if ((commandKey == -1 || commandKey
		                == KEY_NUM2)) {
		            page_textsIndex--;
		        } else if ((commandKey == -2 || commandKey
		                == KEY_NUM8)) {
		            page_textsIndex++;
		        }        	
		        if (page_textsIndex <= 0){
		            page_textsIndex = 0;
		        }else if(page_textsIndex >= word.length - page_textsRows){
		            page_textsIndex = word.length - page_textsRows;
		        }
		        // One press scrolls one line.
		        commandKeyNew = 0;
    	}
       
    }

    public void resetAll() {
        page_textsIndex = 0;
        page_textsRows = 0;
        commandKey = 0;
        commandKeyNew = 0;
        SMSSender.resetAll();
    }

    /**
     * 激活发送短消息，等待发送结束
     */
    public boolean startSend() {
        // inSending is set before the worker starts so the wait loop cannot see false before the
        // send begins. Clearing success makes a throwing send report failure.
        inSending = true;
        success = false;
        (new Thread(new Runnable() {

            public void run() {
                try {
                    notifyInformation("==申请发送==");
                    int result = sender.send(strUrl, strContent);
                    // Only a send result of 4 counts as success.
                    success = result == 4;
                    notifyInformation("发送" + (success ? "成功,请及时保存" : "失败"));
                    // inSending is cleared here, or below when send throws, and the loop below
                    // waits on that flag.
                    inSending = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    inSending = false;
                }
            }
        })).start();
        // Polls every 100 ms on the calling thread, which is the run() thread, so the send loop
        // handles one message at a time.
        while (inSending) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        inSending = false;
        return success;
    }

    /**
     * 按键映射
     */
    public void keyPressed(int nCode) {
        // keyTable holds pairs: a raw code at an even index and its replacement at the next index.
        // The first match wins and unmatched codes pass through unchanged.
        if (disp.keyTable != null) {
            for (int i = 0; i < disp.keyTable.length; i = i + 2) {
                if (nCode == disp.keyTable[i]) {
                    nCode = disp.keyTable[i + 1];
                    break;
                }
            }
        }
        // Only records the code; run() acts on it in its next pass.
        if(commandKeyNew!=nCode){
        	commandKeyNew = nCode;
        }
    }

    protected void pointerPressed(int px, int py) {
    	// Every tap first posts KEY_NUM3, unless keyTable remaps it. It is not a scroll or confirm
    	// code, but it is nonzero, so it ends run()'s final wait and dismisses the result screen.
    	keyPressed(KEY_NUM3);
        int[] rect;
        int nInfoHeight = CatDisp.decHeight - 30;
        // Reads word, so the touch areas exist only while sendSMS has it set.
        String[] w = word;
        if (w == null) {
        	return;
        }
        // The touch areas are computed like paint's layout, with decHeight in place of the canvas
        // height. Example: decHeight 320 gives nInfoHeight 290; 5 lines of 20 px give a border of
        // 100; the y bounds are 145 - 50 + 100 + 6 ± 20, that is 181 to 221. 221 is the y paint
        // passes to GameUI.drawCommand.
        short nBorderHeight = (short) Math.min(w.length * disp.nLineH,
        		nInfoHeight);
        rect = new int[4];
        rect[0] = 0;
        rect[1] = (nInfoHeight / 2 - nBorderHeight / 2) + nBorderHeight + 6 - 20;
        rect[2] = 35;
        rect[3] = (nInfoHeight / 2 - nBorderHeight / 2) + nBorderHeight + 6 + 20;
        // A tap on the left command area is handled as the confirm code -6.
        if (CatDisp.isInRect(rect, px, py)) {
        	keyPressed(-6);
        	keyReleased(-6);        	
        }
        rect = new int[4];
        rect[0] = CatDisp.decWidth - 35;
        rect[1] = (nInfoHeight / 2 - nBorderHeight / 2) + nBorderHeight + 6 - 20;
        rect[2] = CatDisp.decWidth ;
        rect[3] = (nInfoHeight / 2 - nBorderHeight / 2) + nBorderHeight + 6 + 20;
        // A tap on the right command area is handled as the back code -7.
        if (CatDisp.isInRect(rect, px, py)) {
        	keyPressed(-7);
        	keyReleased(-7);
        }
    }

    // -----------------------------------------------画图接口----------------------------------
    /**
     * 通知状态信息改变
     */
    public void notifyInformation(String prompt) {
        // Called from startSend's worker thread; the new text shows at the next repaint driven by
        // sendSMS's loop.
        strStateInfor = prompt;
    }

    /**
     * 画图函数
     */
    protected void paint(Graphics g) {
        // Any exception during drawing ends the frame silently.
        try {
            int canvasWidth, canvasHeight;
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            g.setFont(disp.font);
            g.setClip(0, 0, canvasWidth, canvasHeight);

            // The game map is drawn behind the dialog: a white screen, a black screen or the map
            // buffer, only one of them, followed by items, weather and player UI.
            if (game.bufferMap != null) {
                game.bufferMap.runVibrate(g);
                if (!game.bufferMap.runWhiteScreen(g)) {
                    if (!game.bufferMap.runBlackScreen(g)) {
                        game.bufferMap.drawBuffer(g);
                    }
                }
                for (int i = 0; i < game.gamesData.downGoods.size(); i++) {
                    short[] C_Goods = (short[]) game.gamesData.downGoods
                            .elementAt(i);
                    byte PropType = 0;
                    // Icon index for a dropped good: type 4 uses 20. Type 5 looks up C_Goods[0] in
                    // nItemData and other types look it up in nFurnishmentData; both subtract 1
                    // from the looked-up value. Positions are offset by nWorkData[6] and [7] minus
                    // 8.
                    if (C_Goods[3] == 4) {
                        PropType = 20;
                    } else if (C_Goods[3] == 5) {
                        PropType = (byte) (disp.vecGetSetData(
                                disp.nItemData, C_Goods[0], 2, 0, null,
                                false) - 1);
                    } else {
                        PropType = (byte) (disp.vecGetSetData(
                                disp.nFurnishmentData, C_Goods[0], 1, 0, null,
                                false) - 1);
                    }
                    disp.drawUI(g, disp.uiSTRole, C_Goods[1]
                            + game.nWorkData[6] - 8, C_Goods[2]
                            + game.nWorkData[7] - 8, 9, PropType, game.nWorkClip);
                }
                game.bufferMap.drawItem(g);

                // paint itself counts the white-screen timer down by one per frame.
                if (game.bufferMap.cntWScreen > 0) {
                    game.bufferMap.cntWScreen--;
                }

                if (game.bufferMap.cntVibrate > 0) {

                    // While cntVibrate is positive, the origin is moved by (-cntX, -cntY) before
                    // weather and player UI are drawn.
                    g
                            .translate(-game.bufferMap.cntX,
                                    -game.bufferMap.cntY);
                }
                game.drawWeather(g);
                if(game.player != null){
                	game.player.drawUI(g);
                }
                if (game.player != null && game.player.drawJZXtime > 0) {
                    disp.drawUI(g, disp.uiSTRole, CatDisp.decWidth / 2,
                            CatDisp.decHeight / 2, 19, 0xffffffff, null);
                }

                game.bufferMap.runPullBlackScreen(g);
            }

            int nInfoHeight = canvasHeight - 30;
            if (word != null) {
                short nBorderHeight = (short) Math.min(word.length
                        * disp.nLineH, nInfoHeight);

                // State 0 draws the scrollable prompt, states 1 to 3 draw a one-line status, and
                // states 4 and 5 draw the status plus a tap-to-return hint.
                switch (SMSSender.getSmsState()) {

                case 0:

                    // 边框
                    disp
                            .drawFrame(g, 0, nInfoHeight / 2 - nBorderHeight
                                    / 2, canvasWidth, nBorderHeight + 10 + 20,
                                    0xffe9bd, 16, 16, 0, 0, 0);
                    // 文字内容
                    int nRow = word.length;
                    int nNextY = 0;
                    // At most page_textsRows lines are drawn from page_textsIndex, stopping at the
                    // end of word.
                    if (nRow > page_textsRows)
                        nRow = page_textsRows;
                    for (int i = 0; i < nRow; i++) {
                        int n = i + page_textsIndex;
                        if (n >= word.length) {
                            break;
                        }
                        g.setColor(0x000000);
                        g.drawString(word[n], 11, nInfoHeight / 2
                                - nBorderHeight / 2 + 6 + nNextY, Graphics.TOP
                                | Graphics.LEFT);
                        nNextY += disp.nLineH;
                    }

                    // 显示翻页箭头
                   
                   	int pd = nInfoHeight / 2 - nBorderHeight / 2
                    + nBorderHeight + 6 + 20;
                    // A down arrow shows when lines remain below the page and an up arrow when
                    // page_textsIndex > 0. With 8 lines, 5 rows and index 3, only the up arrow
                    // shows.
                    if (word.length > page_textsRows + page_textsIndex) {
                        disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 + 4,
                                CatDisp.decHeight - 19, 4, 3, null);
                    }
                    if (page_textsIndex > 0) {
                        disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 - 5,
                                CatDisp.decHeight - 19, 4, 2, null);
                    }
                    GameUI.drawCommand(g, "确定", "返回", 11, pd, 0);
                    break;
                case 1:
                case 2:
                case 3:
                    // The status text is centered horizontally using the font's measured width.
                    disp
                            .drawFrame(g, 0, canvasHeight / 2 - disp.nLineH,
                                    canvasWidth, disp.nLineH + 6, 0xffe9bd,
                                    16, 16, 0, 0, 0);
                    g.setColor(0x000000);
                    g
                            .drawString(strStateInfor, canvasWidth / 2
                                    - disp.font.stringWidth(strStateInfor) / 2,
                                    canvasHeight / 2 - disp.nLineH + 5,
                                    Graphics.TOP | Graphics.LEFT);
                    break;
                case 4:
                case 5:
                    disp
                            .drawFrame(g, 0, canvasHeight / 2 - disp.nLineH
                                    * 2, canvasWidth, disp.nLineH * 2 + 6,
                                    0xffe9bd, 16, 16, 0, 0, 0);
                    g.setColor(0x000000);
                    g.drawString(strStateInfor,
                            canvasWidth / 2 - disp.font
                                    .stringWidth(strStateInfor) / 2,
                            canvasHeight / 2 - disp.nLineH * 2 + 5,
                            Graphics.TOP | Graphics.LEFT);
                    // The second line asks for a tap; pointerPressed's KEY_NUM3 post is what ends
                    // the wait.
                    g
                            .drawString("点击屏幕返回！", canvasWidth / 2 - disp.font
                                    .stringWidth("点击屏幕返回！") / 2, canvasHeight / 2
                                    - disp.nLineH * 2 + 5 + disp.nLineH,
                                    Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.setClip(0, 0, canvasWidth, canvasHeight);
            }
        }catch (Exception e) {
        }
    }

    // -----------------------------------------------Run----------------------------------
    public void run() {

        // ----------轮寻--等待发送请求-----------
        boolean stop = false;
        while (!stop) {
        	// Each pass reads commandKeyNew once. The loop spins without sleeping until a confirm
        	// or back code appears.
        	commandKey = commandKeyNew;
        	switchFocus();
            if (commandKey == -6
                    || commandKey == KEY_NUM5
                    || commandKey == -5) { // 确定--发送
                stop = true;
                // Stops at the first failed send. After each success, the per-slot counter is
                // increased and saved when saveNum is not -1, then game.sendSmsNumber is increased
                // and saved again. If senNum is zero or less, nothing is sent and success keeps
                // its earlier value.
                for (int i = 0; i < senNum; i++) {
                     success = startSend();
                    if (success == false)
                        break;
                    if (this.saveNum != -1) {
                        disp.nSMSSendNum[this.saveNum - 1]++;
                        Rms = new RMSMg(game);
                        Rms.saveSetting();
                        Rms = null;
                    }
                    game.sendSmsNumber++;
                    Rms = new RMSMg(game);
                    Rms.saveSetting();
                    Rms = null;
                }
                // Clearing both codes means the confirm key cannot also end the wait below; a new
                // press or tap is needed.
                commandKey = 0;
                commandKeyNew = 0;
            }
            else if (commandKey == -7) { // 返回
                // Back ends sendSMS's wait at once and skips the result wait.
                stop = true;
                success = false;
                logicing = false;
                commandKey = 0;
                commandKeyNew = 0;
                return;
            }
        }

        // --------------------等待按键返回---------------
        do {
              // Any nonzero code, from a key or a tap, clears logicing so that sendSMS can restore
              // the game display.
              commandKey = commandKeyNew;
              if(commandKey != 0){
            	  logicing = false;
              }
          } while (logicing);
        commandKey = 0;
        commandKeyNew = 0;
    }

}
