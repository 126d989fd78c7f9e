/*
 * Models the player character on top of XObj, holding inventory, shortcut slots, skill cooldown
 * timers, money, experience and a queue of floating pickup messages. doKey runs once per frame: it
 * ticks the hurt display and skill cooldowns, scrolls messages queued by addWord, applies periodic
 * HP/SP regeneration, then turns a key code or touch point into movement, attacks, skill casts or
 * quick-item use. addObj is the shared route for gaining or losing money, consumables, ornaments
 * and equipment, and it feeds addWord and taskGood. drawUI paints bars, combo count, shortcut
 * icons and messages from these same fields. The constructor leaves nShortcut unset, and reset
 * allocates it, so doKey and drawUI rely on it existing by then.
 */
package jdev;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class XPlayer extends XObj{

	//----- 设置 -----
	protected byte[] nShortcut; 					//快捷键 0-3=技能 4-5=物品
	protected byte CollCount;
	protected byte CollRandom;
	protected short CollRange;
	protected boolean nActSwit;
	/**
	 * One row per shortcut slot; column 0 holds the System.currentTimeMillis() of the last cast
	 * and is compared in doKey against the skill's cooldown in seconds.
	 */
	protected long[][] nSkillTimer;
	/**
	 * Equipment entries, each a byte[8] of id, colour, count, data value and four attribute bytes
	 * that start at zero.
	 */
	protected Vector nGoods;
	protected byte[][] nFurnishment;
	/**
	 * Rows are [id, 0, count, data value]. Consumable iObj uses row nGoodsOffset+iObj (34 upward),
	 * and ornament iObj uses row iObj-nGoodsOffset2, so ornament 127 lands in row 33. addObj keeps
	 * counts at or below 99.
	 */
	protected byte[][] nArrayGoods;
	protected byte nGoodsOffset;
	protected byte nGoodsOffset2;
	protected short nCurrentTotal;
	/**
	 * Flags equipment ids already obtained; addObj sets one only for ids below 104.
	 */
	protected byte[] nGoodsOff;
	/**
	 * Holds [current experience, experience needed for the next level]; a fresh player needs 100.
	 */
	protected int[] nLevelExp;
	/**
	 * Stores pairs: the message text, then an int[]{y, colour}. Its size is therefore twice the
	 * number of messages.
	 */
	protected Vector nGoodsWord;
	protected int nMoney;
	protected short nSkillValue;
	protected short[] SkillValue;
	protected short[] enemyUI;
	protected byte nHurtUi;
	protected byte nAutoDir;
	protected byte nRoleType;
	protected byte nLatestVillage;
	protected short nStatusPoint;
	protected boolean nDraw;
	protected boolean nDrawUI;
	protected short Combo;
	protected byte ComboTime;
	protected short TryFlyTime;
	protected boolean SkillGuide;
	protected short SkillGuideTime;
	protected boolean TitleGuide;
	protected short TitleGuideTime;
	protected boolean FMGuide;
	protected short FMGuideTime;
	protected boolean BeHitInLuanWu;
	protected boolean FlyChangeMap;
	protected byte[][] nLevelValue;
	protected byte drawJZXtime;
	/**
	 * addObj does not touch this; setVillage matches column 0 against a map id and sets column 3
	 * to 1 when that village is reached.
	 */
	protected byte[][] Village;
	protected short nGoodsTotal;
	
	public XPlayer(Games Mgame)
	{
		super(Mgame);
		nSkillTimer = new long[5][2];
		nGoods = new Vector();
		nFurnishment = new byte[6][8];
		nArrayGoods = new byte[82][4];
		nGoodsOffset = 34;
		nGoodsOffset2 = 94;
		nCurrentTotal = 0;
		nGoodsOff = new byte[104];
		nLevelExp = new int[] {0,100};
		nGoodsWord = new Vector();
		nMoney = 0;
		nSkillValue = 0;
		SkillValue = new short[5];
		enemyUI = new short[5];
		nHurtUi = 0;
		nAutoDir = -1;
		nRoleType = 0;
		nLatestVillage = 0;
		nStatusPoint = 0;
		nDraw = false;
		nDrawUI = false;
		Combo = 0;
		ComboTime = 0;
		TryFlyTime = 10;
		SkillGuide = false;
		SkillGuideTime = 0;
		TitleGuide = false;
		TitleGuideTime = 0;
		FMGuide = false;
		FMGuideTime = 0;
		BeHitInLuanWu = false;
		FlyChangeMap = false;
		
		nLevelValue = new byte[][] {
				{30, 20, 3, 3, 3},
				{6, 4, 3, 6, 1},
				{2, 8, 2, 2, 6}
		};
		drawJZXtime = 0;
		Village = new byte[][] {
				new byte[] {1, 5, 28, 2},
				new byte[] {12, 18, 13, 0}
		};
		cango = true;
		disp = Mgame.disp;
		nGoodsTotal = 14;
		init(true);
	}

	//---------------------------------------------------------------------------------------
	// 增加经验 是否短信
	void addExp(int nv, boolean sms){
		
		// Normal gains scale nv by (nSMSEver[1]+1), add nEspecial[5] percent, and add
		// 2*nTitle[6][0] percent when title 6 is active. Example: nv=50, nSMSEver[1]=0,
		// nEspecial[5]=10, title off gives 50+5=55.
		if(!sms){
			nLevelExp[0] += (disp.nSMSEver[1]+1)*nv + (nEspecial[5]*nv)/100+(game.nTitle[6][1]==1?(2*nv*game.nTitle[6][0])/100:0);
		}
		else{			// 短信加经验
			nLevelExp[0] += nv;
		}
		// Levels up as many times as the experience allows. Each pass subtracts the threshold and
		// raises it by 100 plus ten times the old level. Example: level 1 with 250 of 100 leaves
		// 150 of 210 at level 2, and the loop stops.
		for(;nLevelExp[0]>=nLevelExp[1];){
			// At level 99 no more levels are granted; experience is pinned one below the threshold
			// so the bar reads almost full.
			if(nByteData[5]<99){
				nLevelExp[0] -= nLevelExp[1];
				nLevelExp[1] += 100+nByteData[5]*10;
				setLevel(nByteData[5]+1, 1, 1, true); 
				nByteData[47] = 17;		// 升级效果
				game.player.nSkillValue++; 
				addWord(game.StrWords[99]+nByteData[5]+game.StrWords[100]);
			}
			else{nLevelExp[0] = nLevelExp[1]-1;break;}
		}		
	}

	//---------------------------------------------------------------------------------------
	void reset(){
		// Rebuilds the shortcut and enemy-bar arrays and returns the character to level 1. Skill
		// slot 0 gets skill 16, slots 1-3 are empty, and the item slots point at rows 0 and 3.
		nShortcut = new byte[6];
		enemyUI = new short[5];
		nByteData[13] = 1;
		setLevel(1, 0, 0, false);
	
		nCurrentTotal = 0;
		nShortcut[0] = 16;		//一闪
		nShortcut[1] = -1;		//--
		nShortcut[2] = -1;		//--
		nShortcut[3] = -1;		//--
		nShortcut[4] = 0;
		nShortcut[5] = 3;
		nLatestVillage = 0;
	}
	
	//---------------------------------------------------------------------------------------
	// 设置路标坐标
	void setVillage(int nMap){
		// Only the first row whose map id matches is marked visited and recorded as the latest
		// village; any other map leaves both untouched.
		for(int i=0; i<Village.length; i++){
			if(nMap == Village[i][0]){
				Village[i][3] = 1;
				nLatestVillage = (byte)i;
				break;
			}
		}		
	}
	
	//---------------------------------------------------------------------------------------
	void destory(){
		// Shows the death dialog, then offers a revival gift. If the player picks one and
		// game.Fin_SMSSend succeeds, the character revives where it stands; otherwise the game
		// tears down to the start menu.
		BeHitInLuanWu = false;
		game.ScreenCenter = true;
		disp.GrayScreen = true;
		int j;
		String[] strMsg;
		short[] idMsg;
		String str = "混沌之母:凡人,你的死对我来说是那么微不足道.但偏偏我对你的命运又充满好奇.所以,我决定让你复活,并且还送你些小礼物.作为欣赏你命运的小小回报";
				
		// Each dialog line may start with '@', then a two-digit NPC id and a one-digit portrait
		// flag, then '$' and a dialog id. For this text, '@021$1' gives NPC 2 and flag 1. The two
		// chars after '$' do not parse as a number, so the id falls back to one digit (1). The
		// name is then taken from the text up to ':'.
		strMsg = CatDisp.splitString("@021$1" + str,'\n');
		for(j=0; j<strMsg.length; j++){
			// A skip request ends the dialog loop early; the flag is cleared right after so the
			// next dialog is not skipped too.
			if(game.jumpDialog)break;
			idMsg = null;
			if(strMsg[j].charAt(0)=='^' || strMsg[j].charAt(0)=='@'){
				char c = strMsg[j].charAt(0);
				strMsg[j] = strMsg[j].substring(1);
				if(c=='@'){
					int NpcID = Integer.parseInt(strMsg[j].substring(0, 2));
					strMsg[j] = strMsg[j].substring(2);
					//------------------------------------------------------------------------
					int nTempFace = Integer.parseInt(strMsg[j].substring(0, 1));	
					//------------------------------------------------------------------------
					((Dialog)(Dialog.getInstance(game))).imgHeadType = (byte)NpcID; 								// 角色显示
					strMsg[j] = strMsg[j].substring(1);
					if(nTempFace > 0){
						// A non-zero portrait flag picks the portrait data from disp.nObjPos for
						// the object in game.nObjItem[0][1]; otherwise no portrait data is passed
						// to alert.
						idMsg = disp.nObjPos[game.nObjItem[0][1]][2];
					}
					//------------------------------------------------------------------------
				}
				if(strMsg[j].charAt(0)=='$'){
					strMsg[j] = strMsg[j].substring(1); 
					String nw = strMsg[j].substring(0, 2);
					byte dialogId;
					try{
						dialogId = (byte)Integer.parseInt(nw);
						strMsg[j] = strMsg[j].substring(2);
					}catch(Exception e){
						dialogId = (byte)Integer.parseInt(strMsg[j].substring(0, 1));
						strMsg[j] = strMsg[j].substring(1);
					}
				}
				for(int k=0; k<strMsg[j].length(); k++){
					char ch = strMsg[j].charAt(k);
					if(ch==':'){
						(((Dialog)(Dialog.getInstance(game)))).nName = strMsg[j].substring(0, k);
						strMsg[j] = strMsg[j].substring(k+1);
						break;							
					}
				}
				game.isDialog = true;
				((Dialog)(Dialog.getInstance(game))).alert(strMsg[j], idMsg,1);
			}
		}
		game.jumpDialog = false;
		// The first split line becomes the title and the rest become options. If the text had only
		// one line, iOpt would stay 0.
		strMsg = CatDisp.splitString("请选择复活后获得的礼物吧.\n1个疯狂炼金石.\n2000金币." ,'\n');
		String strTitle;
		String[] strOpt;
		int iOpt = 0;
		if(strMsg.length>1){
			strTitle = strMsg[0];
			strOpt = new String[strMsg.length - 1];
			for(j=0; j<strOpt.length; j++){
				strOpt[j] = strMsg[j+1];
			}
			iOpt = ((Dialog)(Dialog.getInstance(game))).select(strTitle, strOpt);
		}
		// Short-circuit order means Fin_SMSSend is not called when the player cancelled with -1;
		// either failure falls through to teardown.
		if(iOpt != -1 && game.Fin_SMSSend(10, " IF11", 1, -1))
		{
			disp.GrayScreen = false;
			// Revival puts the character into action 0 with 100 ticks of unHitTime. It clears
			// pending hurt numbers and special-effect slots 8-13, and restores nByteData 21/22
			// from their base copies in 31/32. HP and SP are refilled to the maxima in nShortData
			// 5 and 6.
			setAction(nByteData[9], nByteData[11], 0);
			game.ScreenCenter = false;
			game.player.unHitTime = 100;
			nHurtNum.removeAllElements();
			for(int i=0; i<6;i++){nEspecial[i+8] = 0;} 			//清零特技
			// 清零效用暂时 与 临时属性
			nByteData[43] = 0;
			nByteData[21] = nByteData[31];
			nByteData[22] = nByteData[32];
			nShortData[3] = nShortData[5];
			nShortData[4] = nShortData[6];
			game.gamesData.Fin_UsedSkill(this, nSkill[16], nByteData[9]);
			// Option 0 gives ornament 127. If the bag refuses it, the item is dropped at the first
			// nGoodsXY offset from the player's grid cell as a short[5] of {id, x, y, colour,
			// count} in downGoods.
			if(iOpt==0){
				if(!game.player.addObj(127, 6, 1, true)){
					short[] C_Goods = new short[5];
					short[] C_nTempShort = new short[2];
					int total = 0;
					int px = (short)game.player.nByteData[0] + game.gamesData.nGoodsXY[total][0];
					int py = (short)game.player.nByteData[1] + game.gamesData.nGoodsXY[total][1];
				
					C_Goods[0] = 127;
					C_Goods[3] = 6;
					C_Goods[4] = 1;
					game.gridToPos(px, py, C_nTempShort);
					C_Goods[1] = C_nTempShort[0];
					C_Goods[2] = C_nTempShort[1];
					game.gamesData.downGoods.addElement(C_Goods);
				}
				return;
			}
			else{game.player.nMoney += 2000;}
			game.CheckTitleLevel(3, true);
			if(game.player.nMoney>999999)game.player.nMoney = 999999;
			return;
		}
		
		// Teardown frees the map, dialog and shared data, drops game.player, then reloads
		// start-menu resources and sets CatDisp.nStatus to 100. This object must not be used by
		// the caller after it returns.
		disp.GrayScreen = false;
		disp.freeMap(game);
		if(game.bufferMap != null){
			game.bufferMap = null;
		}
		((Dialog)(Dialog.getInstance(game))).freeDialog();
		game.player = null;
		disp.Fin_freeData();
		System.gc();
		
		GameUI.nDrawClass = -1;
		game.TollGate = -1;
		disp.resLoadUI(4,  disp.uiStartMenuA, false);
		disp.resLoadUI(1, disp.uiImg, true);				//重取起始界面资源
		CatDisp.nStatus = 100;
		disp.playSound(0, -1);
		return;
		
	}
	//---------------------------------------------------------------------------------------
	boolean addObj(int iObj, int nColor, int iValue, boolean view){
		// One-element array that vecGetSetData fills with the item's display text when given
		// column 0.
		String[] strTxt = new String[]{
			""	
		};
		// For colour 4, iObj is a gold amount, not an id. Skill 6 adds nSkill[6][1]*2 percent, and
		// title 3 adds nTitle[3][0]*10 percent of the boosted amount. Example: 100 with
		// nSkill[6][1]=5 gives 110, and title level 2 adds 22 for 132.
		if(nColor == 4){
			// 金币
			if(game.player.nSkill[6][1]>0){
				iObj += iObj*game.player.nSkill[6][1]*2/100;
			}
			if(game.nTitle[3][1]==1)iObj += (iObj*1*game.nTitle[3][0])/10;
			nMoney += iObj;
			if(nMoney>999999)nMoney = 999999;
			if(view){
				addWord(game.StrWords[41]+iObj);
			}
			game.CheckTitleLevel(3, true);
		}
		else if(nColor == 5){
			// 消耗品
			if(nArrayGoods[(game.player.nGoodsOffset+iObj)][2]+iValue>99){
				nArrayGoods[(game.player.nGoodsOffset+iObj)][2] = 99;
				if(view)
				{
					addWord(game.StrWords[40]);
				}
			}else {
				// GoodsCounter decides whether the bag accepts the change. On false nothing is
				// written, StrWords[39] is queued when view is set, and the caller gets false.
				if(!(game.gamesData.GoodsCounter((iObj+game.player.nGoodsOffset), disp.vecGetSetData(disp.nItemData, iObj, 2, 0, null, false), iValue, false))){
					if(view)
					{
						addWord(game.StrWords[39]);
					}
					return false;
				}
				nArrayGoods[(game.player.nGoodsOffset+iObj)][0] = (byte)(game.player.nGoodsOffset+iObj);
				nArrayGoods[(game.player.nGoodsOffset+iObj)][1] = 0;						
				nArrayGoods[(game.player.nGoodsOffset+iObj)][2] += iValue;
				nArrayGoods[(game.player.nGoodsOffset+iObj)][3] = (byte)disp.vecGetSetData(disp.nItemData, iObj, 2, 0, null, false);
				game.disp.vecGetSetData(game.disp.nItemData, iObj, 0, 0, strTxt, false);
				// A negative iValue removes items, so only gains advance collection tasks through
				// taskGood.
				if(iValue <0)//描述
				{
					if(view)
					{addWord(strTxt[0]+iValue);}
				}
				else
				{						
					taskGood(iObj,  iValue);		// 任务收集物品
					if(view)
					{addWord(strTxt[0]+"+"+iValue);}
				}
			}		
		}
		else if(nColor == 6){				
			// 装饰品
			if(nArrayGoods[(iObj-game.player.nGoodsOffset2)][2]+iValue>99){
				nArrayGoods[(iObj-game.player.nGoodsOffset2)][2] = 99;
				if(view)
				{addWord(game.StrWords[40]);}
			}
			else{
				if(!(game.gamesData.GoodsCounter((iObj - game.player.nGoodsOffset2), disp.vecGetSetData(disp.nFurnishmentData, iObj, 1, 0, null, false), iValue, false  ))){
					if(view)
					{addWord(game.StrWords[39]);}
					return false;
				}
				nArrayGoods[(iObj-game.player.nGoodsOffset2)][0] = (byte)(iObj - game.player.nGoodsOffset2); 
				nArrayGoods[(iObj-game.player.nGoodsOffset2)][1] = 0;
				nArrayGoods[(iObj-game.player.nGoodsOffset2)][2] += iValue;
				nArrayGoods[(iObj-game.player.nGoodsOffset2)][3] = (byte)disp.vecGetSetData(disp.nFurnishmentData, iObj, 1, 0, null, false);
				game.disp.vecGetSetData(game.disp.nFurnishmentData, iObj, 0, 0, strTxt, false);
				if(iValue <0)
				{
					if(view)
					{addWord(strTxt[0]+iValue);}
				}
				else
				{
					if(view)
					{addWord(strTxt[0]+"+"+iValue);}
				}
			}		
		}
		else{
			// Equipment: a negative iValue removes just the first entry matching both id and
			// colour, whatever its size. A positive iValue always adds one entry with count 1.
			if(!game.gamesData.GoodsCounter(iObj, 1, 1, false)){
				if(view)
				{addWord(game.StrWords[39]);}
				return false;
			}
			game.disp.vecGetSetData(game.disp.nFurnishmentData, iObj, 0, 0, strTxt, false);
			byte[] C_Temp;			
			if(iValue <0)
			{
				for(int i=0; i<nGoods.size(); i++)
				{
					C_Temp = (byte[])nGoods.elementAt(i);
					if(iObj == C_Temp[0] && nColor == C_Temp[1])
					{
						nGoods.removeElementAt(i);
						break;
					}
				}
				if(view)
				{addWord(strTxt[0]+iValue);}
				return true;
			}		 		
			byte[] C_Goods = new byte[8];
			C_Goods[0] = (byte)iObj;					/*物品id*/	
			C_Goods[1] = (byte)nColor;					/*不动*/
			C_Goods[2] = 1;							/*个数	*/																							
			C_Goods[3] = (byte)disp.vecGetSetData(disp.nFurnishmentData, iObj, 1, 0, null, false);
			C_Goods[4] = 0;					// 强度	  			
			C_Goods[5] = 0;					// 幸运
			C_Goods[6] = 0;					// 识别
			C_Goods[7] = 0;					// 睿智
			// The bound check keeps ids at 104 or above from indexing past nGoodsOff.
			if(iObj < nGoodsOff.length) {nGoodsOff[iObj]=1;}	// 避免重复			
			nGoods.addElement(C_Goods);		
			if(view)
			{addWord(strTxt[0]+"+"+iValue);}
		}
		return true;
	}
	
	//---------------------------------------------------------------------------------------
	void addWord(String word){
		// The second-to-last element is the newest message's text. Once a StrWords[39] message is
		// queued, further messages are dropped until it scrolls out. A new message starts at
		// decHeight-30 plus one line height per queued message. Example: with two queued, y is
		// decHeight-30+2*nLineH.
		if(nGoodsWord.size()<=1 || !(game.StrWords[39].equals(nGoodsWord.elementAt(nGoodsWord.size()-2).toString()))){
			int[] y = new int[] {CatDisp.decHeight-30 + nGoodsWord.size()/2*disp.nLineH, 0x00FFFFFF};
			nGoodsWord.addElement(word);
			nGoodsWord.addElement(y);
		}
	}

	//-------------------------------------------------------------------------------------------------
	// 使用快捷物品 恢复HP或气功能量
	void usedItem(int id){
		// The item's data value (column 3 of ornament nGoodsOffset2+id, read as a byte) is
		// multiplied by 10. Title 5 adds (2*level-1)*10 percent. Example: 5 becomes 50, and title
		// level 2 adds 15 for 65.
		int nValue = (byte)disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nGoodsOffset2+id, 3, 0, null, false);
		// Rows 0-2 restore HP up to the maximum in nShortData[5]; other rows add to energy in
		// nShortData[20].
		if(id <3 ){
			nValue *= 10; 
			if(game.nTitle[5][1]==1)nValue += ( (nValue*10*(game.nTitle[5][0]*2-1))/100 );
			nShortData[3] += nValue; 
			if( nShortData[3] > nShortData[5] )
			{nShortData[3] = nShortData[5];}
		}
		else
		{				
			nValue *= 10;
			if(game.nTitle[5][1]==1)nValue += ( (nValue*10*(game.nTitle[5][0]*2-1))/100);
			nShortData[20] += nValue;
			// The energy cap is 100 while nSMSEver[0] is 0 and 200 otherwise; drawUI scales its
			// energy bar with the same rule.
			if( game.disp.nSMSEver[0] == 0){
				if(nShortData[20]>=100)
				{nShortData[20] = 100;}
			}
			else{
				if(nShortData[20]>=200)
				{nShortData[20] = 200;}				
			}
		}
		game.useItemTime++;
		game.CheckTitleLevel(5, true);
	}

	//-------------------------------------------------------------------------------------------------
	boolean CheckObj(int iObjType, int iObj, int iValue){
		// iObjType 0-金币 1-物品 2-装饰 3-消耗
		if(iObjType==0){
			// Gold is checked in hundreds, so iValue 5 needs at least 500 money.
			if(game.player.nMoney>=iValue*100)return true;
		}
		else if(iObjType==1){
			if(game.ItemAmount(iObj, true, true)>=iValue)return true; 
		}
		else if(iObjType==2){
			if(game.ItemAmount(iObj, false, false)>=iValue)return true;
		}
		else{
			// Type 3 shifts the consumable id by nGoodsOffset before counting, matching the rows
			// addObj writes.
			if(game.ItemAmount(game.player.nGoodsOffset+iObj, false, false)>=iValue)return true; 
		}
		return false;
	}
	//---------------------------------------------------------------------------------------
	boolean InwalkRect(int nPoint){
		// nPoint packs x in the high 16 bits and y in the low 16. Example: (20,230) falls in the
		// first band and returns false.
		int px = nPoint>>16;
		int py = nPoint&0x0000FFFF;
		if((px>0 && px<49) && (216<py && py<240))return false;
		else if((107<px && px<212) && (216<py && py<240))return false; 
		else if((262<px && px<320) && (188<py && py<240))return false;
		return true;
	}
	
	//%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
	public boolean cango ;
	private CatDisp disp;
	
	/**
	 * nPoint is 0 when there is no touch; a touch is turned into a key code through
	 * disp.PointerArea before the switch.
	 */
	void doKey(int nKey, boolean bSet, int nPoint){
		int i;
		int newDir = -1;
		//--------------------------------------------------------------------------------
		// 受伤时持续一定时候消失
		if(nHurtUi>0){
			nHurtUi--;
			if(nHurtUi<=0)game.nDrawHurtUI = false;
		}
		// Slots 0-4 are scanned. A skill whose charge ([4]) is below its cooldown ([2]) is
		// recharged once [2] seconds have passed since the cast time stored for that slot, and a
		// cast resets the charge to 0.
		for(i=0; i<5; i++){
			// 快捷键盘 技能处理 
			if(nShortcut[i]>=0){
				if(nSkill[nShortcut[i]][4]<nSkill[nShortcut[i]][2]){
					// 如果cd时间到了
					if( System.currentTimeMillis() - nSkillTimer[i][0] >= nSkill[nShortcut[i]][2]*1000 ){
						nSkill[nShortcut[i]][4] = nSkill[nShortcut[i]][2];
					}
				}
			}
		}
				
		// 获得物品时候的提示消失处理
		int C_height = CatDisp.decHeight-30-50;
		// Each message rises 2 pixels per frame until it reaches decHeight-80, and then its text
		// and coordinates are removed together. Between decHeight-80 and decHeight-60 the colour
		// field is recomputed. Example: at decHeight-70 it becomes 255*10/30+140 = 225.
		for(i=0; i<nGoodsWord.size()/2; i++){
			game.bUpdate |= 1;
			int[] C_Temp = (int[])nGoodsWord.elementAt(i*2+1);
			if(C_Temp[0]>C_height){
				C_Temp[0] -= 2;
				if(C_Temp[0]<CatDisp.decHeight-60){C_Temp[1] = 255*(C_Temp[0]-C_height)/30+ 140; }
			}
			else{nGoodsWord.removeElementAt(i*2);nGoodsWord.removeElementAt(i*2);}
		}
		//********************************************************************************
		if(game.nGameStatus[0]%10==0){
		nShortData[3] += nShortData[5]*nEspecial[11]/100;			// HP 加HP恢复
		nShortData[4] += nShortData[6]*nEspecial[7]/100;			// SP 加SP恢复
		if(nShortData[3]>nShortData[5])nShortData[3] = nShortData[5];			// HP 不超过上限
		if(nShortData[4]>nShortData[6])nShortData[4] = nShortData[6];			// SP 不超过上限
		}
				
		// With no key and no touch, bSet returns the character to idle, and a flying character is
		// marked stopped so WhirlwindMove uses speed 0.
		if(nKey==0 && nPoint==0){
			game.bUpdate |= 1;
			if(bSet && nByteData[10]!= NPC_IDLE){
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			if(nByteData[10] == NPC_FLY)stop = true;
		}
		else if(nByteData[10] == NPC_HURT || nByteData [10] == NPC_DEATH){}		//打击状态不可操作
		else{
			
			if(disp.dp != null && !disp.dp.releasekey)
			{				
				cango = true;
			}
			
				if(nPoint!=0) // 点击界面	
				{
					int px = nPoint >> 16;
					int py = nPoint&0x0000FFFF;
					int[] pt={157,287,176,306};
					// A touch inside this rectangle while releasekey is set clears the pointer
					// before the area lookup.
					if(CatDisp.isInRect(pt, px, py)){
						if(disp.dp != null && disp.dp.releasekey)disp.clearPointer();
					}
					if(disp.dp != null)disp.dp.pointrect();
					nKey = disp.PointerArea(px, py);
				}
				
			switch(nKey){
				case -6:
					// The TollGate 39 check blocks saving there; the key and pointer are cleared
					// either way.
					if(nKey!=0 && game.TollGate != 39){	// 副本中不可存档
						game.getSetStatus(0, 14, true); //退出游戏
						game.nother.removeAllElements();game.nother.trimToSize();
						disp.nSaveStatus = 4;
						// 暂停计时器
						game.player.GetsetGameTimer(true);
					}
					disp.clearKey();
					disp.clearPointer();
				break;
				//------------------------------------------------------------------------------------------------------
				case -5: case 53:			//普攻0
					if(!BeHitInLuanWu){
					if(AnswerAttack()){
					switch(nByteData[10]){
						case NPC_IDLE: case NPC_MOVE://普通攻击
							nByteData[12] = 0;
							nByteData[42] = 0;
							setAction(nByteData[9], nByteData[11], NPC_ATTACK);
						break;
						//========================================================================
						case NPC_ATTACK:
							// A second attack press only counts in the last three frames of the
							// current attack animation. It advances the combo step nByteData[12]
							// once per nActSwit, wrapping 2 back to 0.
							if( nByteData[6] > nDrawPos[nByteData[7]].length-4){
								if(nActSwit){
									nByteData[12]++;
									nActSwit = false;
								}
								if(nByteData[12]>2)nByteData[12] = 0;									
								if(disp.dp != null && !disp.dp.releasekey)disp.dp.Attackkey = 1;								
							} 							
						break;
						//========================================================================
						default:
					}					
					game.bUpdate |= 1;
					}
					disp.clearKey();
					disp.ClearPointerRect();
					}					
				break; 
				// Direction codes used by setAction here are 0 down, 1 right, 2 up and 3 left, and
				// movement keys only apply in states accepted by Response.
				case -4: case 54: //向右移动
					if(Response(nByteData[10]) && cango){
						newDir = 1;		
						if(disp.dp != null && !disp.dp.releasekey)
						{
							disp.dp.Crosskey = 4;
						}						
					}				
				break;
				case -3: case 52: //向左移动
					if(Response(nByteData[10])&& cango){
						newDir = 3;
						if(disp.dp != null && !disp.dp.releasekey)
						{
							disp.dp.Crosskey = 3;
						}
					}
				break;
				case -2: case 56: //向下移动
					if(Response(nByteData[10])&& cango){
						newDir = 0;
						if(disp.dp != null && !disp.dp.releasekey)
						{
							disp.dp.Crosskey = 2;
						}
					}
				break;
				case -1: case 50: //向上移动
					if(Response(nByteData[10])&& cango){
						newDir = 2;
						if(disp.dp != null && !disp.dp.releasekey)
						{
							disp.dp.Crosskey = 1;
						}
					}
				break;
				//------------------------------------------------------------------------------------------------------
				case 35: // 快捷物品
					// Slot 5 holds an nArrayGoods row. The count is decremented after use, and the
					// slot empties when it reaches zero.
					if(game.TollGate != 39){	// 副本中无效
						if(nShortcut[5] != -1){
							usedItem(nShortcut[5]);
							game.gamesData.GoodsCounter(nShortcut[5], 9, -1, false);
							nArrayGoods[(nShortcut[5])][2]--;
							if(nArrayGoods[(nShortcut[5])][2] <= 0)
							{nShortcut[5] = -1;}
						}
						game.bUpdate |= 1;
						disp.clearKey();
						disp.ClearPointerRect();
					}
				break;
				case 42: // 快捷物品
					if(game.TollGate != 39){	// 副本中无效
						if(nShortcut[4] != -1){
							usedItem(nShortcut[4]);
							game.gamesData.GoodsCounter(nShortcut[4], 8, -1, false);
							nArrayGoods[(nShortcut[4])][2]--;
							if(nArrayGoods[(nShortcut[4])][2] <= 0)
							{nShortcut[4] = -1;}
						}
						game.bUpdate |= 1;
						disp.clearKey();
						disp.clearPointer();
						disp.ClearPointerRect();
					}
				break;
				case 48:	// 快捷飞行
					if(game.TollGate != 39 && Response(nByteData[10])){	// 副本中无效
						// Flying is immediate when it is already unlocked, globally allowed, or
						// TryFlyTime is below 5. Otherwise the unlock offer is made only when
						// TryFlyTime is 5 or more but not 10 and fewer than two sends were
						// recorded. TryFlyTime starts at 10, so a fresh player skips the offer.
						if(disp.nSMSEver[7]==1 || GamesData.FlyCrossMap || TryFlyTime<5)
						{game.gamesData.FlyCrossMap(nByteData[9]);}
						else{
							if(TryFlyTime>=5 && TryFlyTime != 10 && disp.nSMSSendNum[8]<2 && game.Fin_SMSSend(11, " IF12", 2, 8))
							{
								disp.nSMSEver[7] = 1;
								Rms = new RMSMg(game);
								Rms.saveSetting();
								Rms = null;
								((Dialog)(Dialog.getInstance(game))).alert(game.StrWords[104], null, 2);					
							}
						}
						game.bUpdate |= 1;
						disp.clearKey();
						disp.clearPointer();
						disp.ClearPointerRect();																		
					}
				break;				
				//------------------------------------------------------------------------------------------------------
				case 49:	// 第一个技能
					if(game.TollGate != 39 && !BeHitInLuanWu){	// 副本中无效 发射怪物时候无效	
					if(nShortcut[0]>=0){	

						// TakeEnergy with view true may offer stones for skill 16 when none are
						// held; it then returns 10000, which no energy value (cap 200) reaches, so
						// the cast is refused.
						if( nShortData[20]>=TakeEnergy(nShortcut[0], true) ){
							
						if(game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[0]], nByteData[9]))
						{
							nByteData[44] = nShortcut[0];
							// 气体量减少
							nShortData[20]-=TakeEnergy(nShortcut[0], true);	
							// Skill 9 drains all energy, and skill 16 uses one stone from row
							// nGoodsOffset-1 (row 33, ornament 127) instead of energy.
							if(nShortcut[0]==9)nShortData[20]=0;
							if(nShortcut[0]==16){
								game.gamesData.GoodsCounter(nGoodsOffset-1, 12, -1, false);
								nArrayGoods[nGoodsOffset-1][2]--;
							}
							MaxEnergy = false;
							// Storing the time and zeroing the charge starts this slot's cooldown,
							// which the loop at the top of doKey ends.
							nSkillTimer[0][0] = System.currentTimeMillis();
							nSkill[nShortcut[0]][4] = 0;
						}
						}
					}
					
					game.bUpdate |= 1;
					disp.clearKey();
					disp.clearPointer();
					disp.ClearPointerRect();
					}
					break;
				case 51: // 第二个技能
					if(game.TollGate != 39 && !BeHitInLuanWu){	// 副本中无效	
						if(nShortcut[1]>=0){		

							if( nShortData[20]>=TakeEnergy(nShortcut[1], true) ){
							if(game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[1]], nByteData[9]))
							{
								nByteData[44] = nShortcut[1];
								nShortData[20]-=TakeEnergy(nShortcut[1], true);
								if(nShortcut[1]==9)nShortData[20]=0;
								if(nShortcut[1]==16){
									game.gamesData.GoodsCounter(nGoodsOffset-1, 12, -1, false);
									nArrayGoods[nGoodsOffset-1][2]--;
								}
								MaxEnergy = false;								
								nSkillTimer[1][0] = System.currentTimeMillis();
								nSkill[nShortcut[1]][4] = 0;
							}
							}
						}
						game.bUpdate |= 1;
						disp.clearKey();
						disp.clearPointer();
						disp.ClearPointerRect();
					}
				break;
				case 55: // 第3个技能
					if(game.TollGate != 39 && !BeHitInLuanWu){	// 副本中无效		
						if(nShortcut[2]>=0){		

							if( nShortData[20]>=TakeEnergy(nShortcut[2], true) )
							{
							if(game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[2]], nByteData[9]))
							{
								nByteData[44] = nShortcut[2];
								nShortData[20]-=TakeEnergy(nShortcut[2], true);	
								if(nShortcut[2]==9)nShortData[20]=0;
								if(nShortcut[2]==16){
									game.gamesData.GoodsCounter(nGoodsOffset-1, 12, -1, false);
									nArrayGoods[nGoodsOffset-1][2]--;
								}
								MaxEnergy = false;
								nSkillTimer[2][0] = System.currentTimeMillis();
								nSkill[nShortcut[2]][4] = 0;
							}
						}}
						game.bUpdate |= 1;	
						disp.clearKey();
						disp.clearPointer();
						disp.ClearPointerRect();
					}
				break;
				case 57: // 第4个技能
					if(game.TollGate != 39 && !BeHitInLuanWu){	// 副本中无效		
						if(nShortcut[3]>=0){	

							if( nShortData[20]>=TakeEnergy(nShortcut[3], true) ){
							if(game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[3]], nByteData[9]))
							{
								nByteData[44] = nShortcut[3];
								nShortData[20]-=TakeEnergy(nShortcut[3], true);	
								if(nShortcut[3]==9)nShortData[20]=0;
								if(nShortcut[3]==16){
									game.gamesData.GoodsCounter(nGoodsOffset-1, 12, -1, false);
									nArrayGoods[nGoodsOffset-1][2]--;
								}
								MaxEnergy = false;
								nSkillTimer[3][0] = System.currentTimeMillis();
								nSkill[nShortcut[3]][4] = 0;
							}
							}
						}					
						game.bUpdate |= 1;
						disp.clearKey();
						disp.clearPointer();
						disp.ClearPointerRect();
					}

				break;				
			}
	
			if(newDir >= 0){
				if(disp.getKey() != 0 || nPoint != 0)stop = false;
				// While flying, speed is reset to its base value in nByteData[32], except right
				// after a map change, when it is zeroed once.
				if(nByteData[10] == NPC_FLY){
					if(FlyChangeMap)
					{nByteData[22] = 0;FlyChangeMap = false;}
					else
					{ nByteData[22] = nByteData[32]; }	
					setAction(newDir, newDir, nByteData[10]);								
					game.bUpdate |= 1;
				}
				else{
					// Pressing a new direction only turns the character; pressing the facing
					// direction again starts walking from frame 1.
					if(nByteData[9] != newDir )setAction(newDir, newDir, nByteData[10]);
					else if(nByteData[10]!=NPC_MOVE){
						setAction(newDir, newDir, NPC_MOVE);
						nByteData[6] = 1;
						game.bUpdate |= 1;
					}
				}
							
			}
		}		
	}

	//---------------------------------------------------------------------------------------
	boolean Response(byte ns){
		// Only idle, moving and flying states accept movement, flight and attack-state input;
		// other states ignore it.
		if(ns==NPC_IDLE || ns==NPC_MOVE || ns==NPC_FLY)return true;
		return false;
	}
	
	//---------------------------------------------------------------------------------------
	// 飞舞移动
	void WhirlwindMove(int nClass, byte ns){
		short nx, ny; 
		// Moves one step of nByteData[22] pixels along the facing in nByteData[9]. The collision
		// size comes from bits 16-23 and 24-31 of nObjSpeed. The position and grid cell change
		// only when passAble finds nothing in the way.
		byte nspeed = nByteData[22];
		if(stop)nspeed = 0;
		// 移动
		{
			short [] np = game.getNewPos(nShortData[0], nShortData[1], nspeed, nByteData[9]);
			nx = np[0];
			ny = np[1];			
			XObj obj = game.passAble(nx, ny, (nObjSpeed>>16)&0x000000FF, (nObjSpeed>>24)&0x000000FF, this, true, null, 3); 
			if(obj == null){
				nShortData[0] = nx;
				nShortData[1] = ny;
				short[] ps = game.posToGrid(nShortData[0], nShortData[1], null, true);
				nByteData[0] = (byte)ps[0];				//角色坐标
				nByteData[1] = (byte)ps[1];
				game.bUpdate |= 2;
			}		
		}
	}

	//***************************************************************************	
	protected byte[][] JuanZhou;
	protected byte HadJuanZhouNum;
	protected byte[][] BaoShi;
	protected byte HadBaoShiNum;
	protected RMSMg Rms;	

	//═════════════════════════════════════════════════════════════════════════
	//我方玩家血条和状态显示		
	protected String drawName;
	void drawUI(Graphics g){
		// When nDrawUI is set the HUD is skipped entirely.
		if(nDrawPos == null)return;
		if(nDrawUI)return; 
		int wxk = 61;
		int wxy = 0;
		// 角色HP
		g.setColor(0x0047423F);
		short[] np = disp.Fin_getFrame(null, disp.uiSTRole, CatDisp.decWidth/2, CatDisp.decHeight/2, 0, 4);
		g.fillRect(np[0], np[1], wxk, 5);
		// Bars scale current over maximum into fixed pixel widths. Example: HP 250 of 500 fills 30
		// of 61 pixels. Energy uses 58 pixels over a cap of 100 or 200, and experience uses 54
		// pixels.
		wxy = (nShortData[3]*(wxk))/(nShortData[5]);
		short[] clipHp = new short[] {np[0], np[1], (short)(np[0]+wxy), (short)(np[1]+5)};
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 1, 0, clipHp);   
		
		// 气功能量
		np = disp.Fin_getFrame(null, disp.uiSTRole, CatDisp.decWidth/2, CatDisp.decHeight/2, 0, 5);
		g.fillRect(np[0], np[1], 58, 3);
		if(game.disp.nSMSEver[0]==0)wxy = nShortData[20]*(58)/100;
		else
		{wxy = nShortData[20]*(58)/200;}
		short[] clipSp = new short[]{np[0], np[1], (short)(np[0]+wxy), (short)(np[1] + 3)};
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 1, 1, clipSp);
		
		// 经验
		np = disp.Fin_getFrame(null, disp.uiSTRole, CatDisp.decWidth/2, CatDisp.decHeight/2, 0, 6);
		g.fillRect(np[0], np[1], 54, 2);
		wxy = 54*nLevelExp[0]/nLevelExp[1];
		short[] clipExp = new short[]{np[0], np[1], (short)(np[0]+wxy), (short)(np[1] + 2)};
		disp.drawUI(g, disp.uiSTRole, np[0], np[1], 1, 2, clipExp); 
		
		disp.drawUI(g, disp.uiSTRole, CatDisp.decWidth/2, CatDisp.decHeight/2, 0, -1, null);

		short tx = 2, ty = 55;
		g.setColor(0x001BE200);
		if(kongLongTime > 0){
			// Each timer bar is 20 pixels wide for 400 ticks, so 200 remaining draws 10 pixels.
			wxy = kongLongTime*20/400;
			disp.drawUI(g, disp.uiSTRole, tx, ty, 8, 18, null);
			g.fillRect(tx+20,ty+7, wxy, 3); 
		}
		if(kuangLongTime > 0){
			wxy = kuangLongTime*20/400;
			disp.drawUI(g, disp.uiSTRole, tx, ty+16, 8, 19, null);
			g.fillRect(tx+20,ty+16+7, wxy, 3); 			
		}
		if(juLongTime > 0){
			wxy = juLongTime*20/400;
			disp.drawUI(g, disp.uiSTRole, tx, ty+16+16, 8, 20, null);
			g.fillRect(tx+20,ty+16+16+7, wxy, 3); 			
		}
		
//═════════════════════════════════════════════════════════════════════════
		//敌人血条显示
		int fontH = disp.font.getHeight();
		int ux = CatDisp.decWidth - wxk - 135;
		int uy = 5;
		// The enemy bar shows only while nHurtUi counts down, sized from enemyUI[1] over
		// enemyUI[0] on the same 61-pixel scale.
		if(nHurtUi>0){
			wxy = enemyUI[1]*wxk/enemyUI[0];
			g.setColor(0x00000000);
			g.fillRect(ux,uy,80, 35);
			g.setColor(0x00FFFFFF); 
			g.setFont(disp.font);
			g.drawString(drawName, ux+40, uy+3, Graphics.HCENTER|Graphics.TOP);
		
			short[] clipA = new short[]{(short)(ux+10), (short)(uy+7+fontH), (short)(ux+10+wxy), (short)(uy+fontH+12)};
			game.disp.drawUI(g, game.disp.uiSTRole, ux,uy+7+fontH, 1, 0, clipA);
		}

		// CC提示
		if(Combo > 0){
			game.disp.drawString(g,CatDisp.decWidth - 53,uy+60+fontH, "@", false, null, 7, 13);
			// The count is shifted 13 pixels further left for each extra digit so it ends beside
			// the "@" mark: one digit at 13, two at 26, three or more at 39.
			if(Combo < 10){
				game.disp.drawString(g,CatDisp.decWidth - 53 - 13,uy+60+fontH, ""+Combo, false, null, 7,13);
			}
			else if(Combo < 100){
				game.disp.drawString(g,CatDisp.decWidth - 53 - 26,uy+60+fontH, ""+Combo, false, null, 7,13);
			}
			else {
				game.disp.drawString(g,CatDisp.decWidth - 53 - 39,uy+60+fontH, ""+Combo, false, null, 7,13);				
			}
		}
		
//═════════════════════════════════════════════════════════════════════════					
// 技能快捷处理
		int i;
		for(i=0; i<2; i++){
			if(nShortcut[i+4]>=0){
				disp.Fin_getFrame(null, disp.uiSTRole, CatDisp.decWidth/2, CatDisp.decHeight/2, 0, i+11);
				if(disp.dp != null){
					disp.drawUI(g, disp.uiSTRole, disp.dp.Dpad_Item_XY[i*2]+disp.dp.Dpad_Item_WH[0]*2-16, disp.dp.Dpad_Item_XY[i*2+1]+8, 9, (nShortcut[i+4]<3?7:8), null);
					// Icon frame 7 is drawn for HP rows (below 3) and frame 8 otherwise. Two-digit
					// counts start 5 pixels further left than single digits.
					if( nArrayGoods[(nShortcut[i+4])][2] > 9){
						game.disp.drawString(g, disp.dp.Dpad_Item_XY[i*2]+disp.dp.Dpad_Item_WH[0]*2-16+5, disp.dp.Dpad_Item_XY[i*2+1]+8+6, ""+nArrayGoods[(nShortcut[i+4])][2],false, null, 6,5);
					}
					else {
						game.disp.drawString(g, disp.dp.Dpad_Item_XY[i*2]+disp.dp.Dpad_Item_WH[0]*2-16+10, disp.dp.Dpad_Item_XY[i*2+1]+8+6, ""+nArrayGoods[(nShortcut[i+4])][2],false, null, 6,5);
					}
				}
			}
		}
		
		int txx=0,tyy=0;
		for(i=0; i<4; i++){
			if(disp.dp != null){
				switch(i){
				case 0:
					txx = disp.dp.Dpad_Skill_XY[0];
					tyy = disp.dp.Dpad_Skill_XY[1];
					break;
				case 1:
					txx = disp.dp.Dpad_Skill_XY[0];
					tyy = disp.dp.Dpad_Skill_XY[1];
					break;
				case 2:
					txx = disp.dp.Dpad_Skill_XY[0];
					tyy = disp.dp.Dpad_Skill_XY[1];
					break;
				case 3:
					txx = disp.dp.Dpad_Skill_XY[0];
					tyy = disp.dp.Dpad_Skill_XY[1];
					break;
				}
				// Skill icons are only drawn in the merged layout. A skill the player cannot
				// afford gets overlay frame 21, except skill 16. view is false here so no stone
				// offer is made while drawing.
				if(disp.dp.SkillMerge){
					switch(i){
					case 0:
						txx = disp.dp.Dpad_Skill_XY[0]+ 12;
						tyy = disp.dp.Dpad_Skill_XY[1]+ 49;
						break;
					case 1:
						txx = disp.dp.Dpad_Skill_XY[0]+ 37;
						tyy = disp.dp.Dpad_Skill_XY[1]+ 15;
						break;
					case 2:
						txx = disp.dp.Dpad_Skill_XY[0]+ 78;
						tyy = disp.dp.Dpad_Skill_XY[1]+ 15;
						break;
					case 3:
						txx = disp.dp.Dpad_Skill_XY[0]+ 105;
						tyy = disp.dp.Dpad_Skill_XY[1]+ 49;
						break;
					}

					if(nShortcut[i]>=0){		
						game.disp.drawUI(g, game.disp.uiSTRole, txx, tyy, 8, nShortcut[i], null);
					}
					if(nShortData[20]<TakeEnergy(nShortcut[i], false) && nShortcut[i]!=16){
						game.disp.drawUI(g, game.disp.uiSTRole, txx, tyy, 8, 21, null);
					}
				}				
			}			
		}
		if(disp.dp != null) disp.drawUI(g, disp.uiSTRole, disp.dp.Dpad_Item_XY[0]+5, disp.dp.Dpad_Item_XY[1]+4, 20, 0, null); 
		disp.drawUI(g, disp.uiSTRole, CatDisp.decWidth - 26, 4, 20, 1, null);
//═════════════════════════════════════════════════════════════════════════
		// 获得物品信息显示
		for(i=0; i<nGoodsWord.size()/2; i++){
			int[] C_Temp = (int[])nGoodsWord.elementAt(i*2+1);
			// Messages still below decHeight-30 are not drawn yet.
			if(C_Temp[0]>CatDisp.decHeight-30)continue;
			g.setColor(23295);	
			g.setColor(0);

			CatDisp.draw5DString(nGoodsWord.elementAt(i*2).toString(), CatDisp.decWidth/2, C_Temp[0], g, 0, 0x00FFFFFF, Graphics.HCENTER|Graphics.TOP);
		}
		// Resets the clip to the full screen because the clipped bar drawing above may have
		// narrowed it.
		g.setClip(0, 0, CatDisp.decWidth, CatDisp.decHeight);
	}
	
	//***************************************************************************
	
	boolean AnswerAttack(){
		// Attack input is refused while the game status from getSetStatus(2,0,false) is one of the
		// listed values.
		int ns = game.getSetStatus(2, 0, false);
		if(ns==13 || ns==14 || ns==1  || ns==24 || ns==25 || ns==26 || ns==27 || ns==28 || ns==29|| ns==30)return false;
		return true;
	}
		
	void GetsetGameTimer(boolean bset){		
	}
	
	void Collection(){		
		Vector candidates = new Vector();
		// CollRange's tens digit selects an item group, and its ones digit a subtype, with 0
		// meaning any subtype. Example: 30 accepts items whose field 4 is 30-39, while 32 accepts
		// only 32. One candidate is picked at random and given as a consumable.
		for(int i = 0; i <= (disp.nItemData.size()/2)-2; i++){
			int dc = disp.vecGetSetData(disp.nItemData, i, 4, 0, null, false);
			if(dc/10 == CollRange/10)
			{
				if(CollRange%10 == 0 )candidates.addElement(""+i);
				else if(dc%10 == CollRange%10)candidates.addElement(""+i);
			}
		}
		if(candidates.size() > 0){
			byte id = (byte)game.getRand(candidates.size());
			byte iObj = (byte)Integer.parseInt((candidates.elementAt(id)).toString());
			addObj(iObj, 5, 1,true);
		}
	}
				
	//===========================================================================
	void taskGood(int id, int nVaule){
		for(int i=0; i<5; i++){
			// Task rows 11-15 are searched; only the first active row (state 1) whose target id
			// matches is updated. Reaching the target count moves it to state 2 and sets
			// nTaskCount to 9 if it was 0.
			if( game.nGameTask[i+11][0] != 1  || id != game.nGameTask[i+11][2] )continue;
			game.nGameTask[i+11][4] += nVaule;
			if(game.nGameTask[i+11][4]>=game.nGameTask[i+11][3]){
				game.nGameTask[i+11][0] = 2;
				if(game.nTaskCount == 0){
					game.nTaskCount = 9;						
				}
			}
			break;
		}
	}
	
	
	short TakeEnergy(int nID, boolean view){
		// The cost comes from column 3 of the skill data, read as a byte.
		short ac = (byte)(game.disp.vecGetSetData(game.disp.nSkillData, nID, 3, 0, null, false));
		// 一闪转气功能 如果化气石够 那么气功能够
		if(nID == 16)
		{
			// Skill 16 is free while stones remain in row nGoodsOffset-1. With none held it
			// returns 10000 to block the cast. With view set, it also offers five stones (ornament
			// 127), dropped on the ground if the bag refuses them.
			if(game.player.nArrayGoods[nGoodsOffset-1][2]>0)ac = 0;
			else {if(view && game.Fin_SMSSend(14, " IF15", 1, -1)){
					if(!game.player.addObj(127, 6, 5, true)){
						short[] C_Goods = new short[5];
						short[] C_nTempShort = new short[2];
						int total = 0;
						int px = (short)game.player.nByteData[0] + game.gamesData.nGoodsXY[total][0];
						int py = (short)game.player.nByteData[1] + game.gamesData.nGoodsXY[total][1];
					
						C_Goods[0] = 127;
						C_Goods[3] = 6;
						C_Goods[4] = 5;
						game.gridToPos(px, py, C_nTempShort);
						C_Goods[1] = C_nTempShort[0];
						C_Goods[2] = C_nTempShort[1];
						game.gamesData.downGoods.addElement(C_Goods);
					}
				}
			ac = 10000; }
		}
		return ac;
	}
}
