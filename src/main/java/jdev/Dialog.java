/*
 * Shows modal in-game message boxes and runs their input loop. setInfo wraps the text for display
 * class 0 to 6, plays an opening animation, then polls keys and touch until a button result is
 * reached. draw and its helpers paint the box from the fields setInfo fills. One shared instance
 * is reached through getInstance, and alert, ask and select are thin wrappers that pick the button
 * flags and decode the result. Input loop and painters share state only through fields, several of
 * them static (strInfo, nCharType, MoveStr, nSetColor), and setInfo nulls the text again before it
 * returns.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public class Dialog{

	
	/**
	 * Button bit flags held in the low three bits of nInfoType, plus MUPDATE (bit 3), which asks
	 * for a full redraw when the box closes with any result other than MOK.
	 */
	static final byte MOK = 0x01;
    static final byte MCANCEL = 0x02;
    static final byte MCLOSE = 0x04;
	static final byte MUPDATE = 0x08;
	/**
	 * Lazily created single instance; getInstance keeps the Games passed on the first call, and
	 * later arguments are ignored.
	 */
	static private Dialog DiaInstance;
	private short nInfoHeight;
    private short nInfoWidth;
    private short nInfoY;
    private short nFrameHeight;
    /**
     * Frame or image ids passed to the painters; classes 2 and 6 replace the caller's ids with
     * disp.uiMenu element 1.
     */
    private short[] idInfo;
    private String[] strOption;
    /**
     * Raw nt argument of setInfo; the tests (nInfoType & 7) == 0 mean no button flag is set, so
     * any confirm or back key simply closes with MCLOSE.
     */
    private byte nInfoType;
    /**
     * Index of the highlighted entry in strOption, packed into bits 8 and up of the setInfo
     * result.
     */
    private byte nInfoSelect;
    /**
     * Wrapped lines of the current message; static and nulled by setInfo and freeDialog, so draw
     * must only run while a dialog is open.
     */
    static public String[] strInfo = null;
    public String nName;
    /**
     * Percentage (20 to 100) that the opening animation of classes 1, 2 and 6 has reached; draw
     * scales the frame by it and shows text only at 100.
     */
    public byte nDynamic;
    public byte imgHeadType;
    public short nGel;
    public short nGe;
    /**
     * Index of the last line nBystep has revealed; byStepDrawMessage shows the lines ending here.
     */
    private int nTempj;
    /**
     * Running total of line lengths plus one per line revealed by nBystep for classes 1, 2 and 6;
     * reset by clearStepMessage.
     */
    public short nwidthb;
    private short nwidthc;
    /**
     * Working copy of the lines for the step-by-step painter, with colour markers carried into
     * following lines.
     */
    private String[] B_strInfo;
    /**
     * Display class of the open dialog, copied from setInfo's nClass so draw and byStepDrawMessage
     * can branch on it.
     */
    public static byte nCharType = 0;
    /**
     * Fade value for class 5, set by Fin_setColor from 0 up to 255 and later down to -255, and
     * reset to 0 when the dialog ends.
     */
    public static int nSetColor = 0;    //添加组幕字体布;
    /**
     * Upward scroll in pixels of the class 4 text; only draw increments it, and setInfo resets it
     * once the text has scrolled off.
     */
    public static short MoveStr = 0;            //组幕字体移动;
    protected Games game;
    protected CatDisp disp;

    /**
     * Private so that the only way to obtain a Dialog is getInstance; caches game.disp at
     * construction.
     */
    private Dialog(Games game) {
		strOption = null;
	    idInfo = null;
	    nName = "";
	    nTempj = 0;
	    nwidthb = 0;
	    B_strInfo = null;
	    this.game = game;
	    disp = game.disp;
	}

    public static Dialog getInstance(Games g){
    	if(DiaInstance == null){
    		DiaInstance = new Dialog(g);
    	}
    	return DiaInstance;
    }
    
    /**
     * Drops the text and option arrays, including the static strInfo shared by all painters.
     */
    public void freeDialog() {
        idInfo = null;
        strOption = null;
        Dialog.strInfo = null;
        B_strInfo = null;
    }
    
    
    /**
     * Uses nt 8, so MUPDATE only and no button flags: any confirm or back key yields MCLOSE. For
     * class 1 game.isDialog is left as it is, which lets SOFTKEY2 skip the story.
     */
    void alert(String strCnt, short[] idImg, int nClass) {
		if (nClass != 1) {
			game.isDialog = false;
		}
		setInfo(strCnt, 8, 0, null, idImg, nClass);
	}
	
	// return true/false 
	boolean ask(String strMsg, int nclass)
    {
		// nt 11 is MOK|MCANCEL|MUPDATE; only a result of exactly MOK counts as yes, and no option
		// list is passed, so the high byte is 0.
		game.isDialog = false;	
		return (setInfo(strMsg, 11, 0, null, null, nclass) == MOK);
	}
	
	// return id <0/id
	int select(String strInfo, String[] strOpt)
	{
		// Clearing isDialog makes SOFTKEY2 act as cancel rather than a story skip.
		game.isDialog = false;	
		int id = setInfo(strInfo, 11, 0, strOpt, null, 0);
		// Example: OK on option 2 gives 1 | (2 << 8) = 0x201, so 0x201 >> 8 = 2 is returned; a
		// cancel gives low byte MCANCEL and -1.
		return ((id & 0xff) != MOK) ? -1 : (id>>8);
	}
	
	/**
	 * Blocks until the dialog is answered and returns the button flag in the low byte, with the
	 * selected option index shifted into bits 8 and up when strOpt is given. nWait counts loop
	 * passes of about 50 ms before an automatic MOK.
	 */
	int setInfo(String strCnt, int nt, int nWait, String[] strOpt,
			short[] idImg, int nClass) {
		
		nCharType = (byte) nClass;
		nInfoWidth = (short) (CatDisp.decWidth - 16);
		
		idInfo = idImg;
		nInfoType = (byte) nt;
		switch (nClass) {
		case 0: //普通对话框　
		case 5: //type 5 noises
			// Text width per class is the screen width minus that class's side padding;
			// splitString wraps to it.
			nInfoWidth = (short) (CatDisp.decWidth - 28);//去掉前面填充的１６与后面的１２　＝　２８;
			strInfo = disp.splitString(strCnt, nInfoWidth, true, 0, true);
			nFrameHeight = (short) (strInfo.length * (disp.nLineH) + 3);
			nInfoHeight = (short) Math.max(strInfo.length * (disp.nLineH),nFrameHeight);
			break;
		case 1: // type 3:story
			nFrameHeight = (short) (disp.nLineH * 4);
			nInfoWidth = (short) (CatDisp.decWidth - 36);//左边多16,右边多20;
			strInfo = disp.splitString(strCnt, nInfoWidth, true, 0, true);
			nInfoHeight = (short) Math.max(strInfo.length * (disp.nLineH),nFrameHeight);
			break;

		case 2: // type 2  for talker
			nFrameHeight = (short) (disp.nLineH * 3);
			nInfoWidth = (short) (CatDisp.decWidth - 32);
			strInfo = disp.splitString(strCnt, nInfoWidth, true, 0, true);
			nInfoHeight = (short) (strInfo.length * (disp.nLineH) + disp.nLineH);
			nFrameHeight = nInfoHeight;
			// The talker box uses a fixed frame from uiMenu and falls back to game.StrWords[97] as
			// the speaker name.
			idInfo = (short[]) disp.uiMenu.elementAt(1);
			if ((nName).equals("")){
				nName = game.StrWords[97];
			  }
			break;
		case 3: // type 4:notice
			nInfoWidth = (short) (CatDisp.decWidth - 16);
			strInfo = disp.splitString(strCnt, nInfoWidth, true, 0, true);
			nInfoHeight = (short) (strInfo.length * (disp.nLineH));
			break;
		case 4: // NPC   type4 moving words
			nInfoWidth = (short) (CatDisp.decWidth - 24);
			strInfo = disp.splitString(strCnt, nInfoWidth, true, 0, true);
			nInfoHeight = (short) (strInfo.length * (disp.nLineH));//移动字符不用截屏						
			break;
		case 6: // type 2  for forShowWords
			nFrameHeight = (short) (disp.nLineH * 3);
			nInfoWidth = (short) (CatDisp.decWidth - 32);
			// Class 6 splits on the 'a' separator instead of wrapping by width.
			strInfo = CatDisp.splitString(strCnt, 'a');
			nInfoHeight = (short) (strInfo.length * (disp.nLineH) + disp.nLineH);
			nFrameHeight = nInfoHeight;
			idInfo = (short[]) disp.uiMenu.elementAt(1);
			if ((nName).equals("")){
				nName = game.StrWords[97];
			  }
			break;
		}

		// Any button flag reserves half a line more for the button row.
		if ((nInfoType & 7) != 0) {
			nInfoHeight += disp.nLineH / 2;
		}

		if (strOpt != null) {
			strOption = strOpt;
			nInfoHeight += strOpt.length * (disp.nLineH);	
			nFrameHeight += strOpt.length * (disp.nLineH);	
		}
		// Overflow becomes scrollable lines: with decHeight 320, nLineH 20 and nInfoHeight 340,
		// nMaxH = (340 - 296) / 20 = 2 and the height is clamped to 296.
		if (nInfoHeight > CatDisp.decHeight - 24) {
			disp.nMaxH = (nInfoHeight - CatDisp.decHeight + 24) / (disp.nLineH);
			nInfoHeight = (short) (CatDisp.decHeight - 24);
			if ((nInfoType & 7) != 0)
				disp.nMaxH += 2;
		} else {
			disp.nMaxH = 0;
		}

		int iReturn = 0;
		disp.nOffset= 0;
		nInfoSelect= 0;
		// Default anchors the box 4 px above the screen bottom; the next switch overrides it per
		// class.
		nInfoY = (short) (CatDisp.decHeight - nInfoHeight - 4);
		switch (nClass) {
		case 1: // type 3:story
			nInfoY = (short) (CatDisp.decHeight - nFrameHeight -5 );	
			nDynamic = 20;
			// Four steps of 20 take nDynamic from 20 to 100, redrawing each step so draw can grow
			// the frame.
			while(nDynamic < 100){
				nDynamic += 20;
				disp.update();
				disp.sleep(10);
			}	
			nBystep(strInfo, nFrameHeight,false,nInfoWidth,nInfoY,nClass);   
			break;
		case 2: // type 2  for talker
		case 6: // type 2  for forShowWords
			nInfoY = (short) ((CatDisp.decHeight / 2) - (nInfoHeight/2));	
			nDynamic = 20;
			while(nDynamic < 100){
				nDynamic += 20;
				disp.update();
				disp.sleep(10);
			}	
			nBystep(strInfo, nInfoHeight,false,nInfoWidth,nInfoY,nClass);
			break;
				
		case 3: // type 4:notice
			nInfoY = (short) (CatDisp.decHeight - CatDisp.decHeight/4);	
			// Notice animation counts fontDyna up to half a line and back to 0; draw shows the
			// text only once it is 0 again.
			while (disp.Rms.fontDyna < disp.nLineH / 2) {
				disp.Rms.fontDyna++;
			    disp.update();
			    disp.sleep(10);
			}
			while (disp.Rms.fontDyna > 0) {
				disp.Rms.fontDyna--;
			    disp.update();
				disp.sleep(10);
			}
			disp.Rms.fontDyna = 0;
			break;
		case 4: //  for NPC	move words
		    // MoveStr advances only inside draw, so this loop ends only when disp.update leads to
		    // draw being called. It exits once the lines have scrolled fully past the top: lines *
		    // nLineH + decHeight pixels.
		    while (MoveStr < strInfo.length * (disp.nLineH)	+ CatDisp.decHeight) {						
				disp.update();
			}
			MoveStr = 0; 
		    disp.sleep(800);
			iReturn = MOK;
		    break;			
		case 5: //  for noises
			nSetColor = 0;
			game.startTime = System.currentTimeMillis();
			// Runs the class 5 fade for 3000 ms, then returns MOK without waiting for a key.
			while (System.currentTimeMillis() - game.startTime < 3000) {
				Fin_setColor();
				disp.update();
				disp.sleep(20);
			}
		    iReturn = MOK;	   
		    nSetColor = 0;
			break;	
		}

		int ntt = 0;
		// A pending SOFTKEY2 is kept, for example from nBystep returning early, so the loop below
		// still closes the dialog on it.
		if (disp.getKey() != CatDisp.KEY_SOFTKEY2)
			disp.clearKey();
		// Class 4 never waits here; every other class loops until a key, tap or timeout sets
		// iReturn.
		while (iReturn == 0 && nClass != 4) { 					// 没有按取消或确定时　主界面无响应
			int nKey = disp.getKey();
			int npt = disp.getPointer(1);
			disp.clearPointer();

			if (npt != 0) {
				// getPointer packs the tap as x in the high 16 bits and y in the low 16 bits.
				int nPosX = npt >> 16;
				int nPosY = npt & 0xffff;

				int bx = (CatDisp.decWidth - nInfoWidth) / 2;
				int by = nInfoY;
				int ey = by + nInfoHeight;

				if (strOpt != null) {
					bx += nInfoWidth / 2;
					by += strInfo.length * (disp.nLineH) - 5;
					int dw = 0;
					for (int i = 0; i < strOption.length; ++i)
						 dw = Math.max(dw, disp.font.stringWidth(strOption[i]) / 2);

					int nc = disp.getPointerNum(nPosX, nPosY, strOption.length,
							1, bx - dw, by, 57, 19, 0, 0);
					if (nc != -1) {
						// Tapping the option that is already highlighted confirms it, just as
						// KEY_NUM5 would.
						if (nc == nInfoSelect)
							nKey = CatDisp.KEY_NUM5;
						nInfoSelect = (byte) nc;
					}

					by += disp.nLineH;
				} else {
					ey -= 8;
					disp.pointerMessage(nPosX, nPosY);

					// With no button flags, a tap anywhere from the box top to 20 px below its
					// bottom closes it; story boxes instead map a tap region to SOFTKEY2.
					if ((nInfoType & 7) == 0) {
						if(nClass != 1){
						   int[] rect = new int[4];
						   rect[0] =0;
						   rect[1] =by;
						   rect[2] = CatDisp.decWidth;
						   rect[3] = ey + 20;
						   if (CatDisp.isInRect(rect, nPosX, nPosY))
							iReturn = MCLOSE;
						}
						else			  //类型为story故事时增加一个跳过区域判断
						{										
							disp.setPointerRect(0,265,210,65,30,CatDisp.KEY_SOFTKEY2);//故事跳过区域      7,7的余量;					                                   
					        nKey = disp.PointerArea(nPosX,nPosY);
						} 
					}
					by = ey - disp.nLineH - 6;
					ey -= 2;

					// Button hit boxes lie on a strip just above the box bottom: close at the far
					// right edge, cancel 22 to 44 px from the right, OK 22 to 44 px from the left.
					if ((nInfoType & MCLOSE) == MCLOSE) 			{ 		// X 返回
						int[] rect = new int[4];
						rect[0] = CatDisp.decWidth - 12;
						rect[1] = by;
						rect[2] = CatDisp.decWidth;
						rect[3] = ey;
						if (CatDisp.isInRect(rect, nPosX, nPosY)) {
							iReturn = MCLOSE;
						}
					}

					if ((nInfoType & MCANCEL) == MCANCEL) 			{ 		// 取消
						int[] rect = new int[4];
						rect[0] = CatDisp.decWidth - 44;
						rect[1] = by;
						rect[2] = CatDisp.decWidth - 22;
						rect[3] = ey;
						if (CatDisp.isInRect(rect, nPosX, nPosY)) 
							iReturn = MCANCEL;
					}

					if ((nInfoType & MOK) == MOK) 			{		// 确定
						int[] rect = new int[4];
						rect[0] = 22;
						rect[1] = by;
						rect[2] = 44;
						rect[3] = ey;
						if (CatDisp.isInRect(rect, nPosX, nPosY)) 
							iReturn = MOK;
					}
				}
			}

			// Keys first move the option highlight or the text scroll offset, then the switch
			// below decides whether the dialog ends.
			if (nKey != 0) 						{
				if (strOpt != null) 			{
					nInfoSelect = (byte) CatDisp.runLRUD(nInfoSelect,strOption.length, nKey, 6);
					disp.clearKey();
					if (disp.nMaxH > 0) 		{
						int lh = strOption.length - nInfoSelect;
						if (lh > disp.nMaxH - disp.nOffset) {
							++disp.nOffset;
						}
					}
				} else { 						
			    	if (disp.nMaxH > 0)      	 {
				        disp.nOffset= CatDisp.runLRUD(disp.nOffset,disp.nMaxH, nKey, 2);	
				    }						

				}

				// Back keys prefer MCANCEL when that flag is set; otherwise a flagless box or one
				// with MCLOSE returns MCLOSE.
				switch (nKey) {
				case CatDisp.KEY_CLEAR:						
					if ((nInfoType & 7) == 0)  iReturn = MCLOSE;
					if ((nInfoType & MCANCEL) == MCANCEL)  { iReturn = MCANCEL; break; }
					if ((nInfoType & MCLOSE) == MCLOSE)  iReturn = MCLOSE;
					break;

				// While game.isDialog is set, SOFTKEY2 skips the rest of the dialog sequence
				// through jumpDialog and reports MOK.
				case CatDisp.KEY_SOFTKEY2:			
					if(game.isDialog){
						game.jumpDialog = true;
						iReturn = MOK;
					    break;
					}	
					if ((nInfoType & 7) == 0)  iReturn = MCLOSE;
					if ((nInfoType & MCANCEL) == MCANCEL)  { iReturn = MCANCEL; break; }
					if ((nInfoType & MCLOSE) == MCLOSE)  iReturn = MCLOSE;
					break;

				case CatDisp.KEY_SOFTKEY1:
				case CatDisp.KEY_SOFTKEY3:
				case CatDisp.KEY_NUM5:
					if ((nInfoType & 7) == 0)  iReturn = MCLOSE;
					// Checked in this order, MCLOSE overrides MOK when both flags are present.
					if ((nInfoType & MOK) == MOK)  iReturn = MOK;
					if ((nInfoType & MCLOSE) == MCLOSE)  iReturn = MCLOSE;
					break;
				}
			}
			game.bUpdate |= 1;
			game.nGameStatus[0]++;
			disp.update();
			disp.sleep(50);
			disp.nTimer++;					

			++ntt;
			// The timeout closes only boxes with the MCLOSE flag or with nt 0; any other flags
			// keep waiting.
			if (nWait > 0 && ntt > nWait) 			{
				if ((nInfoType & MCLOSE) == MCLOSE || nInfoType == 0) {
					iReturn = MOK;
				}
			}
		}

		disp.clearKey();
		idInfo = null;
		// The highlighted option is packed into the result even on cancel; select discards it
		// unless the low byte is MOK.
		if (strOption != null)
			iReturn |= (nInfoSelect << 8);
		strInfo = null;
		B_strInfo = null;
		nName = "";
		strOption = null;
		nSetColor = 0;
		
		// MUPDATE forces a full redraw (bUpdate 127) after any result other than MOK.
		if ((nt & MUPDATE) != 0 && iReturn != MOK) { 	
			game.bUpdate = 127;
			disp.update();
		}
		return iReturn;
	}
	
	/**
	 * Prepares B_strInfo and then reveals the lines one by one for classes 1, 2 and 6. After each
	 * page it waits for a confirm key or a tap, and returns at once on SOFTKEY2, leaving that key
	 * pending for setInfo.
	 */
	void nBystep(String[] n_strInfo, int nheight,boolean bSound,int width,int InfoY,int nClass){
		clearStepMessage(); 																//初始化对话框所使用的值;				
		disp.clearKey();
		disp.clearPointer();
		nInfoHeight = (short) nheight;
		nInfoWidth = (short) width;
		nInfoY = (short) InfoY;

		B_strInfo = new String[n_strInfo.length];   // 逐字输出定于一个中间数组;
		B_strInfo[0] = new String("");
		for(int d = 0; d<n_strInfo.length; ++d)
			B_strInfo[d] = n_strInfo[d];
		// Carries an unclosed colour marker into the next line: if "ab&1cd" has no '*' after the
		// '&', the next line is prefixed with "&1", tem pointing at the digit.
		for(int d = 0; d<n_strInfo.length; ++d)	{
			boolean have = false;
			int tem = 0;
			for(int j = 0;j<B_strInfo[d].length();++j)  {
				if(B_strInfo[d].charAt(j) == '&')			{
					have = true;
					tem = j+1;
				}
				if(have && B_strInfo[d].charAt(j) == '*')
					have = false;
			}
			if(have && d+1 < n_strInfo.length)
				B_strInfo[d+1] = "&" + B_strInfo[d].charAt(tem) + B_strInfo[d+1];
		}
			
		for(int d = 0;d < n_strInfo.length; ++d)	
		{
			nwidthc = 1;  
			if(  d % ((nFrameHeight/disp.nLineH)-1) == 0 && d > 0  && nClass != 6)
			{
			while(disp.getKey() != CatDisp.KEY_SOFTKEY1 && disp.getKey() != CatDisp.KEY_SOFTKEY2 && disp.getKey() != CatDisp.KEY_SOFTKEY3 && disp.getKey() != CatDisp.KEY_NUM5 
					   && disp.getPointer(1) == 0){	
					    disp.nTimer++;
					    game.nGameStatus[0]++;
						game.bUpdate |= 1;
						disp.update();
						disp.sleep(50);									
				}
					 // The key is tested again after the wait, so SOFTKEY2 returns before clearKey
					 // runs.
					 if(disp.getKey() == CatDisp.KEY_SOFTKEY2)
						return;
					 disp.clearKey();
					 disp.clearPointer();
			}
			nTempj = d;
		    switch(nClass){	
			case 1:	//for story
			case 2:	//for talker
			case 6:	//for forShowWords
			  disp.nTimer++;
			  nwidthb += B_strInfo[d].length() + 1 ;
			  break;
			}
		}
	    disp.clearKey();
	    disp.clearPointer();
	}	
	/**
	 * Resets the reveal state; nBystep calls it before building a new B_strInfo.
	 */
	public void clearStepMessage(){
		nTempj= 0;
	    nwidthc = 0;
	    nwidthb = 0;
	    B_strInfo = null;
	}
 	/**
 	 * Draws the portrait and name for classes 1, 2 and 6, then up to nMaxLine lines ending at
 	 * nTempj, one character at a time so colour markers can switch the pen colour mid-line.
 	 */
 	void byStepDrawMessage(Graphics g, int px, int py, short[] idMsg, int nMaxLine,int nColor) { 
		
		int iBase = 0,by = py;
		switch (nCharType){
		case 1:
			if(idMsg != null){
				/**半身头饰画法*/  	 
				if(imgHeadType == 1)
					disp.drawFrame(g, idMsg, 0, (CatDisp.decHeight - nFrameHeight -5) 
						     , game.nGameStatus[0]/2, -1, null);	
				else
					disp.drawFrame(g, idMsg,CatDisp.decWidth, (CatDisp.decHeight - nFrameHeight -5) 
						     , game.nGameStatus[0]/2, -1, null);
			}
			if(!nName.equals("")){							
			if(imgHeadType == 1){   
				disp.drawUI(g, disp.uiSTRole, CatDisp.decWidth , by-4, 2, -1, null);
				g.setColor(0);
				CatDisp.drawDString(nName, CatDisp.decWidth - 43, by - 23,
					    g,0x5a362c ,0xd09568 ,Graphics.TOP | Graphics.HCENTER);//右边外引;
			  }
			else{
				disp.drawUI(g, disp.uiSTRole, 0 , by-4, 3, -1, null);
				g.setColor(0);
				CatDisp.drawDString(nName, 43, by - 23,g,
				              0x5a362c ,0xd09568 ,Graphics.TOP | Graphics.HCENTER);//左边引领;
			     }
		     }
			break;

		case 2: case 6:
			if (idMsg != null) {
				if (!(nName).equals("")) {
					disp.drawFrame(g, idMsg, CatDisp.decWidth / 2
												- disp.font.stringWidth(nName) / 2 - 10, by + 3, 9, -1,
										null);
					g.setColor(0);
					g.drawString(nName, CatDisp.decWidth / 2
											- disp.font.stringWidth(nName) / 2, by,
									0);
					by += disp.nLineH;
				}
			}
			break;
		}
    
		
		g.setClip(px, py, CatDisp.decWidth, nInfoHeight);
		iBase = 0; 
		int nLine = B_strInfo.length;
		if (nLine > nMaxLine)  nLine = nMaxLine;
		iBase =  nTempj - nLine + 1;
			
		if (iBase < 0)   iBase = 0;
		int id;
		int nPx = 0;
		byte nFontColor = 0;			
		for (int i = 0;i < nLine; ++i) {  
			id = (i + iBase) % B_strInfo.length;
			if (B_strInfo[id] == null)  break;
			nPx = 0;
			for(int j = 0; j<B_strInfo[id].length(); ++j)
			{
				// '&' followed by one digit selects colour 1 (red), 2 (light blue) or the caller's
				// nColor; '*' goes back to nColor, and the digit after '&' is not drawn.
				if(B_strInfo[id].charAt(j) == '&')  {			 
					nFontColor = (byte)Integer.parseInt(B_strInfo[id].substring(j+1,j+2)); 
				}
				else if(B_strInfo[id].charAt(j) == '*')
					nFontColor = 0;
				else if( j <= 0 || (j > 0 && B_strInfo[id].charAt(j-1) != '&')) 
				{				
					// When a line other than the last begins while a colour is active, the marker
					// is prepended to that line instead of drawing its first character, so later
					// frames start it in the same colour.
					if(j == 0 && id != B_strInfo.length - 1 && nFontColor != 0)
					   B_strInfo[id] = "&" + nFontColor + B_strInfo[id];
					else
						{
						switch(nFontColor){				
						case 1:
							g.setColor(0xff0000); break;
						case 2:
							g.setColor(0x70f3ff); break;
						default:
							g.setColor(nColor); break;
						}
						
						// Talker and show-words text is centred on the box by the line's maximum
						// width; other classes draw left-aligned.
						if(nCharType != 2 && nCharType != 6)
						   g.drawString(String.valueOf(B_strInfo[id].charAt(j)),px + 1 + nPx,by + 2,
						                 0);
						else
						   g.drawString(String.valueOf(B_strInfo[id].charAt(j)), px + 1 + nPx  +
		                                nInfoWidth/2 -  disp.getMaxWidth(B_strInfo[id])/2,by,
		                                0);
						nPx += disp.font.stringWidth("" + B_strInfo[id].charAt(j));
					}
				}
			}
			by += disp.nLineH;
		}
			
		g.setClip(0, 0, CatDisp.decWidth, CatDisp.decHeight);
	}	
			
	/**
	 * Draws an optional animated frame at the left, then the lines from nOff that fit in the
	 * wy-high clip, shifted right by the frame width. jiantou enables the up and down scroll
	 * arrows.
	 */
	void drawMessage(Graphics g, int px, int py, int wx, int wy,String[] strMsg, int nOff,
					 short[] idMsg, int colorA, int colorB, boolean jiantou)
	{	
		int iBaseX = 0; 
		if (idMsg != null) {
			final short[] clip = new short[4];							//左，上，右，下;
			// clip receives left, top, right and bottom of the frame, so drawing at px - left, py
			// - top puts its top-left corner at (px, py).
			disp.getFrameRect(0, 0, idMsg[0], clip, -1);				//返回该帧坐标值;			
			disp.drawFrame(g, idMsg, px - clip[0], py - clip[1],
					disp.nTimer, -1, null);
			iBaseX += (clip[2] - clip[0]);  							//右-左表示图片宽度;
		}
			
		g.setClip(px, py, wx, wy);
		int by = py + 1;
		int id = 0;
		int nLines = wy /disp.nLineH;
		for (int i = 0; i < nLines; ++i) {
			id = i + nOff;
			if(id >= strMsg.length)
				break;
			// A line starting with '#' is drawn without that character in a second colour pair,
			// with one extra pixel above and below.
			if(strMsg[id].length() > 0 && strMsg[id].charAt(0) == '#')  {
				by += 1;
				CatDisp.drawDString(strMsg[id].substring(1), px + iBaseX + 1, by,
						g, 0x3d67f2 , 0xcfcfcf);
				by += 1;
			}
			else{
			CatDisp.drawDString(strMsg[id], iBaseX + px + 1, by, g, colorA, colorB,Graphics.TOP|Graphics.LEFT);
			}
			by += disp.nLineH;

		}
		
			g.setClip(0, 0, CatDisp.decWidth, CatDisp.decHeight); 
        	// An up arrow is drawn while scrolled down, a down arrow while nOffset + 1 < nMaxH.
        	if(disp.nOffset > 0 && jiantou){
	    	disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 - 8,
				CatDisp.decHeight - 19, 4, 2, null);
			}
			if(disp.nOffset + 1 < disp.nMaxH && jiantou){
			disp.drawUI(g, disp.uiMenu, CatDisp.decWidth / 2 + 7,
					CatDisp.decHeight - 19, 4, 3, null);
			}
		}
	
	/**
	 * Paints the open dialog for nCharType, then the option list, a bouncing continue marker and
	 * the command labels, using the layout setInfo stored.
	 */
	void draw(Graphics g) {
		int bx = (CatDisp.decWidth - nInfoWidth) / 2;
		int by = nInfoY;
		int ey = by + nInfoHeight;
		int ex = CatDisp.decWidth - 2;
		switch(nCharType){
		case 0:  //普通对话
			disp.drawFrame(g, 0, CatDisp.decHeight - nFrameHeight -25
					, CatDisp.decWidth  , nFrameHeight + 25, 0x130d0d, 16, 16, 1, 5, 0);
			drawMessage(g, bx, by - 5, nInfoWidth, nInfoHeight,strInfo,
					disp.nOffset,idInfo, 0x5a362c ,0xd09568 , true);
			by += strInfo.length * (disp.nLineH) - 5;	
			break;	
		case 1:	 //story故事
		case 2: 	 //talker会话			
		case 6: 	//for forShowWords
		int wx = (CatDisp.decWidth - 10)/2;
		// Frame grows from the centre by nDynamic percent: at 40 its width is 40% of decWidth,
		// centred on wx.
		disp.drawFrame(g, 0 + wx - (wx * nDynamic / 100),
                by + ((nFrameHeight/2) - ((nFrameHeight/2) * nDynamic /100)), 
                ( CatDisp.decWidth - 0 ) * nDynamic / 100 , 
                ( nFrameHeight + 5 )* nDynamic / 100 , 0x130d0d, 16, 16 , 1, 5, 0);//暗转半透明(去30) 
		if(nDynamic >= 100 && B_strInfo != null){ 
			 int Row = 3;			;
			 if(nCharType == 2 || nCharType == 6 )
			    {Row = strInfo.length;}
			 byStepDrawMessage(g,bx,by + 4,idInfo,Row,0);//直接显示;
		}
		ex -= 5;
		ey += 2;
	    break;
		case 3:	  //notice 提示
	    disp.Rms.fontLine( g, CatDisp.decWidth/2 - disp.font.stringWidth(strInfo[0])/2 - 8,
		                          CatDisp.decHeight  - CatDisp.decHeight/4 ,
		                          CatDisp.decWidth/2 + disp.font.stringWidth(strInfo[0])/2 + 8 );
	    if(disp.Rms.fontDyna == 0){
		 g.setColor(16777215);
		 g.drawString(strInfo[0], CatDisp.decWidth/2 - disp.font.stringWidth(strInfo[0])/2, 
			                              CatDisp.decHeight  - CatDisp.decHeight/4 ,
		                                  0);
	    }
	    break;
		case 4:	// NPC 走马灯 类型	
		    g.setColor(0);					//黑色;
		    g.fillRect(0, 0, CatDisp.decWidth, CatDisp.decHeight );
			// Class 4 lines start at the screen bottom and move up by MoveStr; each draw call
			// advances it by one pixel.
			int by2 = CatDisp.decHeight;
			int id2;
			for (int i = 0; i < 30; ++i) {
			    id2 = i;
			    if (id2 >= strInfo.length)  break;				
			    CatDisp.drawDString(strInfo[id2], 12, by2 - MoveStr , g, 0xFFFFFF, 0 ,Graphics.TOP|Graphics.LEFT);
			    by2 += disp.nLineH;
			  }
			MoveStr += 1;	
	    break;
		
	    case 5:	// 替代序章				
			 g.setColor(0xffffff);							//白色;		
			 for(int s = 0; s < strInfo.length ; ++s )	
			     g.drawString(strInfo[s], CatDisp.decWidth/2 - disp.font.stringWidth(strInfo[s])/2,
						                  CatDisp.decHeight - (CatDisp.decHeight - 180)/4  -
				                          strInfo.length*10 + s*20 ,
	                                      0);
			 // A negative ey makes the option loop below stop at once and moves the marker off
			 // screen.
			 ey = -20;									 
			 break;
	    }
			
		g.setClip(bx, by, nInfoWidth, nInfoHeight);
		if (strOption != null) {
			bx += nInfoWidth / 2;
			int dw ;
			for (int i = 0; i < strOption.length; ++i, by += disp.nLineH) {
				if (by >= ey) break;
				dw = 0;
				dw = disp.font.stringWidth(strOption[i]) / 2;			
				CatDisp.drawDString(strOption[i], bx - dw, by, g,  0x5a362c ,0xd09568, Graphics.TOP|Graphics.LEFT);
				if (i == nInfoSelect) 	disp.drawUI(g, disp.uiMenu, bx - dw - 12,by + disp.nLineH / 2, 4, 1, null);						
			}					
		}
		g.setClip(0, 0, CatDisp.decWidth, CatDisp.decHeight);

		if ((nInfoType & 7) == 0 && (nCharType < 3 || nCharType == 6)) 								/**	 循环显示符号 */
		    {
			// ddx cycles 1, 2, 3 as nGameStatus[0] advances, bobbing the continue marker by a
			// pixel per step.
			int ddx = ((game.nGameStatus[0]/2) % 3) + 1;
			if(nCharType == 1){
			disp.drawUI(g, disp.uiMenu, 15, ey - 1 - 15 + ddx, 10, 0, null);
			disp.drawUI(g, disp.uiMenu, 15, ey - 1 - 14 + ddx, 10, 1, null);
			GameUI.drawCommand(g, "", "\u8df3\u8fc7",(CatDisp.decWidth - nInfoWidth) / 2,
					CatDisp.decHeight - 2, 0);
			}
			else{
			disp.drawUI(g, disp.uiMenu, ex - 12, ey - 1 - 11 + ddx, 10, 0, null);
			disp.drawUI(g, disp.uiMenu, ex - 12, ey - 1 - 10 + ddx, 10, 1, null);	
			}
		}
		if ((nInfoType & MCANCEL) == MCANCEL && nCharType != 3)
		    {					
			GameUI.drawCommand(g, "", "\u8fd4\u56de",
					(CatDisp.decWidth - nInfoWidth) / 2,
					disp.nLineH + by - 2, 0x38190f);
		}
		
		if ((nInfoType & MOK) == MOK && nCharType != 3)
			GameUI.drawCommand(g, "\u786e\u5b9a", "", (CatDisp.decWidth - nInfoWidth) / 2, disp.nLineH + by - 2, 0x38190f);
	}
	
	/**
	 * Fade for class 5 based on time since game.startTime: for example 500 ms gives 127; from 1000
	 * to 2000 ms the value holds, then it falls, giving -127 at 2500 ms.
	 */
	void Fin_setColor(){																/** 动态变色 */
	  	if (System.currentTimeMillis() - game.startTime < 1000)							/** 开始动态变色 */
	  		nSetColor = (int)((System.currentTimeMillis() - game.startTime) * 255/1000);
	  	else if  (System.currentTimeMillis() - game.startTime > 2000)					/** 开始逐渐消失 */
          	nSetColor =  - (int)((System.currentTimeMillis() - game.startTime - 2000)  * 255/1000);
	}
}
