/*
 * Persists game settings and two save slots in MIDP record stores, and runs the modal slot picker.
 * Settings go to the store named by strRec: the sound flag, the two slot titles, the SMS arrays,
 * and a per-slot level and map summary. Each slot's full game state goes to strRec plus the slot
 * number, 1 or 2. Fin_saveLoadGame polls keys and pointer taps and calls saveGame or loadGame for
 * the chosen slot; after a successful save it calls saveSetting so the slot title and summary
 * persist. draw paints the picker from nStrSave, RmsLevel and RmsMap, and a title equal to
 * StrWords[81] marks an empty slot throughout.
 */
package jdev;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class RMSMg {
	
	protected static String[] nStrSave = new String[2]; //每个存档位一个标题
	
	/**
	 * Settings store name; slot stores append the slot number, giving "game1" and "game2".
	 */
	protected String strRec = "game";
	protected Games game;
	protected CatDisp disp;
	
	protected byte nDynamic;
	protected int NowRec = 0;
	protected byte fontDyna; //在选择的窗口显示动态提示.
	/**
	 * Selected slot, 0 or 1. The slot's record store number is decSel+1 and its hint string is
	 * StrWords[82+decSel]. It is reset to 0 on each exit from Fin_saveLoadGame.
	 */
	protected int decSel;
	
	/**
	 * True while a save is running or its overwrite question is open, so draw shows the saving
	 * text instead of the slot hint.
	 */
	protected boolean inSaveState = false;
	
	/**
	 * nStrSave is static, so every instance shares it. draw and Fin_saveLoadGame call equals on
	 * its entries, so Fin_init or loadSetting must fill them before either runs.
	 */
	protected void Fin_init(){
		nStrSave[0] = game.StrWords[81];
		nStrSave[1] = game.StrWords[81];
	}
	
	
	public RMSMg(Games g){
		game = g;
		disp = game.disp;
		fontDyna = 0;
		decSel = 0;
	}
			
	/**
	 * Builds the whole record in memory first, then deletes the old store, then writes the bytes
	 * as the single record of a fresh store. Each array is preceded by a one-byte length, so
	 * lengths must stay within 0..127 to read back unchanged through readByte. Returns true only
	 * when the store write succeeds.
	 */
	boolean saveSetting(){
		boolean bOK = false;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try{
			
			dos.writeBoolean( disp.bSound );
			dos.writeUTF(nStrSave[0]);
			dos.writeUTF(nStrSave[1]);
			
			dos.writeByte(disp.nSMSEver.length);
			dos.write(disp.nSMSEver);
			dos.writeByte(disp.nSMSSendNum.length);
			dos.write(disp.nSMSSendNum);
			
			dos.writeShort((short)game.sendSmsNumber);
			dos.writeByte(game.RmsLevel.length);
			dos.write(game.RmsLevel);
			dos.writeByte(game.RmsMap.length);
			dos.write(game.RmsMap);
			
			// On first run the store does not exist and this throws. The catch swallows it, and
			// since deletion is the last step, no field is skipped.
			RecordStore.deleteRecordStore(strRec);
		}catch(Exception ex){}
		
		try{
			
			dos.close();
			byte[] data = baos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(strRec, true);
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			
			bOK = true;
		}catch(Exception ex){}
		
		return bOK;
	}
	
	/**
	 * Reads fields in the exact order saveSetting writes them. It parses every non-empty record
	 * with an ID below getNextRecordID, so if there are several records the last one wins. A parse
	 * error is swallowed: fields read before it keep their new values and the rest stay unchanged.
	 * A missing store is created empty, which leaves all state as it was.
	 */
	void loadSetting(){
		try {
			RecordStore rs = RecordStore.openRecordStore(strRec, true);
			
			for(int i = 1; i < rs.getNextRecordID();i ++){
				if( rs.getRecordSize(i) > 0 ){
					byte[] data = rs.getRecord(i);
					if( data!= null ){
						ByteArrayInputStream bais = new ByteArrayInputStream(data,0,data.length);
						DataInputStream dis = new DataInputStream(bais);
						
						try{
							disp.bSound = dis.readBoolean();
							nStrSave[0] = dis.readUTF();
							nStrSave[1] = dis.readUTF();
														
							byte	len = 0;
							len = dis.readByte();
							disp.nSMSEver = new byte[len];
							dis.read(disp.nSMSEver);
							
							byte	nLen = 0;
							nLen = dis.readByte();
							disp.nSMSSendNum = new byte [nLen];
							dis.read(disp.nSMSSendNum);
							
							game.sendSmsNumber = dis.readShort();
							len = dis.readByte();
							game.RmsLevel = new byte[len];
							dis.read(game.RmsLevel);
							len = dis.readByte();
							game.RmsMap = new byte[len];
							dis.read(game.RmsMap);
						}catch(Exception ex){}
													
						dis.close();
					}
				}

			}
			
			rs.closeRecordStore();
			
		}catch(Exception ex){
			
		}
		
	}
	
	/**
	 * Blocking picker loop that redraws through disp.update every 50 ms until the player cancels
	 * or a save or load finishes. CatDisp.nStatus is 5 for the duration. Returns 0 on cancel, 1
	 * after a successful load or after a failed in-game load that sets game.bOver, and 2 after any
	 * save attempt or a failed load from the menu.
	 */
	byte Fin_saveLoadGame( boolean bsave ){
		byte nOldStatus = CatDisp.nStatus;
		CatDisp.nStatus = 5; // eStatus_SaveLoad;
		int nCount = 2;
		boolean bLoop = true;
		// Input is cleared first so a key left over from before the picker opened is not read as a
		// choice.
		disp.clearKey(); disp.ClearPointerRect(); //先清一次
		int nPressKey, nPointer;
		byte nResult = 0; 
		
		boolean saveG = false;
		
		while( bLoop ){
			nPressKey = disp.getKey();
			nPointer = disp.getPointer(0); disp.clearPointer();
			
			if( nPointer != 0 ){
				// The pointer is packed with x in the high 16 bits and y in the low 16; for
				// example 0x00500078 gives x=80, y=120.
				int nPosX = nPointer>>16, nPosY = nPointer & 0xFFFF;
				// Each area carries the key code the switch below handles: -5 (confirm) and -7
				// (cancel) for the bottom corners, and 50 and 56 for the slot areas. Taps
				// therefore follow the same paths as keys.
				disp.setPointerRect(0,0,CatDisp.decHeight-34,30,22,-5);
				disp.setPointerRect(1,CatDisp.decWidth-34,CatDisp.decHeight-34,30,22,-7);
				
				//因为两个窗口是均居中放置的,若定义的larger,则两个窗口之间将无法点击....
				disp.setPointerRect(2,60,100,120,50,50);
				disp.setPointerRect(3,60,170,120,50,56);
				
				nPressKey = disp.PointerArea(nPosX,nPosY);
			}
			
			if( nPressKey != 0 ){
				// The confirm cases never fall through into the movement cases, because every path
				// in them either returns or breaks.
				switch(nPressKey){ 
					case -6:
					case -5:
					case 53:
						if( bsave ){
							// A slot whose title differs from StrWords[81] holds a save, so
							// overwriting it needs a yes from the dialog; an empty slot is written
							// at once.
							if(!nStrSave[decSel].equals(game.StrWords[81]))
							{
								// 弹出对话框..
								inSaveState = true;								
								if( !Dialog.getInstance(game).ask(disp.getString(4,6),3) ){
									inSaveState = false;
									break;
								}
								saveG = true;
							}else {
								inSaveState = true;
								saveG = true;
							}
							
							if( saveG ){
								// Slot index 0 or 1 maps to record store number 1 or 2.
								if( !saveGame( decSel+1 ) ){
								
									inSaveState = false;
									//弹出错误提示框
									Dialog.getInstance(game).alert( disp.getString(4,5), null, 3 );
								
									nResult = 2;
								}else{
									inSaveState = false;
									// The slot title and the RmsLevel/RmsMap summary written by
									// saveGame become persistent only through this saveSetting
									// call, so its failure is shown as the save's.
									nStrSave[decSel] = game.StrWords[82+decSel];	
									//弹出保存成功的提示框
									Dialog.getInstance(game).alert( saveSetting() ? disp.getSubString(disp.strGameData[4], 4) : disp.getString(4,5), null, 3 );
									nResult = 2;
								}
								
								// Shared exit for both save outcomes: restores the caller's
								// status, drops pending keys and resets the selection to the first
								// slot for the next visit.
								CatDisp.nStatus = nOldStatus;
								disp.clearKey();
								game.bUpdate = 127;
								decSel = 0;
								return nResult;
								
							}else{
								break;
							}
							
						}else {
							
							// 读档,检验是否存在
							if( !nStrSave[decSel].equals(game.StrWords[81]) ){
								// 弹出对话框..
								if( !Dialog.getInstance(game).ask(disp.getString(4,8),3) ){
									break;
								}
								
								// BIsLoading stays true for the whole loadGame call.
								disp.BIsLoading = true;
								if( !loadGame(decSel+1) ){
									// By this point loadGame may already have replaced part of the
									// game state. Outside the main menu the game is therefore
									// ended with result 1 rather than resumed; from the menu the
									// player only sees an error.
									if( nOldStatus!= CatDisp.STMenu ){
										game.bOver = true; nResult = 1;
										return nResult;
									}
									//读档失败!
									Dialog.getInstance(game).alert( disp.getSubString(disp.strGameData[4], 2), null,3 );
									
									nResult = 2;
								}else{
									nResult = 1;
								}
								
								disp.BIsLoading = false;
								CatDisp.nStatus = nOldStatus;
								disp.clearKey();
								game.bUpdate = 127;
								decSel = 0;
								return nResult;
							}else {
								Dialog.getInstance(game).alert( disp.getSubString(disp.strGameData[4], 10), null,3 );
								break;
							}
						}
					case 50:
					case 56:
					case -1:
					case -2:
						// decSel takes the value runLRUD returns for this key over the two slots,
						// and nDynamic is cleared on each move.
						decSel = CatDisp.runLRUD( decSel, nCount, nPressKey, 2);
						nDynamic = 0;
						disp.clearKey();
						break;
					// Cancel leaves both slots untouched.
					case -7:
						//取消!
						decSel = 0;
						CatDisp.nStatus = nOldStatus;
						
						disp.clearKey();
						
						game.bUpdate = 127;
						
						return 0;
				}
			}
			
			disp.update();
			disp.sleep(50);
		}
		
		return 0;
		
	}

	/**
	 * Slot 0's box sits at y = height/2 - 60 and slot 1's at y = height/2. Both are 120x50 and
	 * centered horizontally, leaving a 10-pixel gap; on a 240x320 screen they sit at (60,100) and
	 * (60,160). The selected box and its text are white, the other gray.
	 */
	protected void draw(Graphics g){		
		
		short width = CatDisp.decWidth,
			  height = CatDisp.decHeight;

		g.setColor( 0x230A04 );
		g.fillRect(0,0,width,height);
		
		short[] np = new short[2];
		
		short px = (short)((CatDisp.decWidth - 120)/2);
		short py = (short)(CatDisp.decHeight/2 - 60);
		
		np[0] = (short)((CatDisp.decWidth - 120)/2);
		np[1] = (short)(CatDisp.decHeight/2);
		
		if( decSel == 0 ){
			g.setColor(0x777777);
			g.drawRect(np[0],np[1],120,50);
			g.setColor(0xFFFFFF);
			g.drawRect(px,py,120,50);
		}else{
			g.setColor(0x777777);
			g.drawRect(px,py,120,50);
			g.setColor(0xFFFFFF);
			g.drawRect(np[0],np[1],120,50);
		}
		
		// An occupied slot shows the level and map summary stored at that slot's index in RmsLevel
		// and RmsMap. The map name is fetched by getSubString from strGameData[7] with the RmsMap
		// value.
		if( !nStrSave[0].equals(game.StrWords[81]) ){
			String level = "" + game.RmsLevel[0];
			String map = disp.getSubString(disp.strGameData[7], game.RmsMap[0]);
			// wy splits the space left by two text lines into three equal gaps: with a 16-pixel
			// font, (50-32)/3 = 6, so the lines start at py+6 and py+28.
			int wy = (50 - disp.font.getHeight()*2)/3;
			if( decSel == 0 ){
				g.setColor(0xFFFFFF);
				// Text is centered in the box: left edge plus half the 120-pixel width, minus half
				// the string width.
				g.drawString("等级"+level, (px+60-disp.font.stringWidth("等级"+level)/2),
						py+wy, 0);
				g.drawString(map, (px + 60 - disp.font.stringWidth(map)/2),
						py+wy*2+disp.font.getHeight(), 0);
			}else{
				g.setColor(0x777777);
				g.drawString("等级"+level, (px+60-disp.font.stringWidth("等级"+level)/2),
						py+wy, 0);
				g.drawString(map, (px + 60 - disp.font.stringWidth(map)/2),
						py+wy*2+disp.font.getHeight(), 0);
			}
		}else{
			if( decSel == 0 ){
				g.setColor(0xFFFFFF);
				// An empty slot's single label is centered vertically on the box middle, py+25.
				g.drawString(game.StrWords[81], (px+60-disp.font.stringWidth(game.StrWords[81])/2),
						py+25-disp.font.getHeight()/2, 0);
			}else{
				g.setColor(0x777777);
				g.drawString(game.StrWords[81], (px+60-disp.font.stringWidth(game.StrWords[81])/2),
								py+25-disp.font.getHeight()/2, 0);
			}
		}
		
		if( !nStrSave[1].equals(game.StrWords[81]) ){
			String level = "" + game.RmsLevel[1];
			String map = disp.getSubString(disp.strGameData[7], game.RmsMap[1]);
			int wy = (50 - disp.font.getHeight()*2)/3;
			if( decSel == 0 ){
				g.setColor(0x777777);
				g.drawString("等级"+level, (np[0]+60-disp.font.stringWidth("等级"+level)/2),
						np[1]+wy, 0);
				g.drawString(map, (np[0] + 60 - disp.font.stringWidth(map)/2),
						np[1]+wy*2+disp.font.getHeight(), 0);
			}else{
				g.setColor(0xFFFFFF);
				g.drawString("等级"+level, (np[0]+60-disp.font.stringWidth("等级"+level)/2),
						np[1]+wy, 0);
				g.drawString(map, (np[0] + 60 - disp.font.stringWidth(map)/2),
						np[1]+wy*2+disp.font.getHeight(), 0);
			}
		}else{
			if( decSel == 0 ){
				g.setColor(0x777777);
				g.drawString(game.StrWords[81], (np[0]+60-disp.font.stringWidth(game.StrWords[81])/2),
						np[1]+25-disp.font.getHeight()/2, 0);
			}else{
				g.setColor(0xFFFFFF);
				g.drawString(game.StrWords[81], (np[0]+60-disp.font.stringWidth(game.StrWords[81])/2),
								np[1]+25-disp.font.getHeight()/2, 0);
			}
		}
		
		
		// The hint line is hidden while a dialog text is set or fontDyna is nonzero.
		if(Dialog.strInfo==null && fontDyna==0){
			g.setColor(0xFFFFFF);
			if(!inSaveState){
				g.drawString(game.StrWords[decSel+82], 
							width/2 - disp.font.stringWidth(game.StrWords[decSel+82])/2, 
							CatDisp.decHeight - CatDisp.decHeight/4, 0);
			}else{
				g.drawString("保存中...", 
						width/2 - disp.font.stringWidth("保存中...")/2, 
						CatDisp.decHeight - CatDisp.decHeight/4, 0);
				
			}
		}
		
		GameUI.drawCommand(g, "确定", "返回", 
				5, CatDisp.decHeight, 0xFFFFFF);
		
	
	}


	/**
	 * Draws two horizontal lines from x to wx (an end x, not a width) around the middle of a text
	 * line at y. They are nLineH apart when fontDyna is 0, and each moves fontDyna pixels toward
	 * the middle as it grows. With font height 16, nLineH 20 and fontDyna 2, liney is y+8 and the
	 * lines fall at y and y+16.
	 */
	void fontLine(Graphics g, int x, int y, int wx){
		int liney = y + disp.font.getHeight()/2;
		g.setColor(0xFFFFFF);
		
		g.drawLine(x, liney-disp.nLineH/2 + fontDyna, wx, 
				liney-disp.nLineH/2 + fontDyna);
		g.drawLine(x, disp.nLineH/2 + liney-fontDyna, wx, 
				disp.nLineH/2 + liney-fontDyna);
		
	}

	/**
	 * Serializes the full game state to store strRec+iRec in a fixed order that loadGame reads
	 * back step for step, so a field added here must be added there at the same position. Rows are
	 * written raw, so each must have the size loadGame allocates: tasks 5 bytes, shortcuts 6,
	 * furnishings, goods and title levels 8, array goods and villages 4, titles 2. Also records
	 * the slot summary into RmsLevel and RmsMap for saveSetting to persist.
	 */
	boolean saveGame( int iRec ){
		boolean bOK = false;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try{
			disp.writeData(dos, game.nGameStatus,CatDisp.DT_INT);
			
			for(int i = 0; i < game.nNPCStatus.length;i ++){
				// A null entry is stored as length 0, and loadGame turns length 0 back into null,
				// so an empty non-null array also reloads as null.
				if( game.nNPCStatus[i] == null ){
					dos.writeByte(0);
				}else {
					dos.writeByte(game.nNPCStatus[i].length);
					dos.write(game.nNPCStatus[i]);	
				}
			}
			
			dos.writeByte(game.nGameTask.length);
			for(int i = 0; i< game.nGameTask.length;i++){
				dos.write(game.nGameTask[i]);
			}
			
			game.player.saveGame(dos);
			
			// The NPC count is a short, unlike the one-byte counts of the other lists.
			dos.writeShort((short)game.npcs.size());
			for(int i =0; i< game.npcs.size(); i++){
				((XObj)game.npcs.elementAt(i)).saveGame(dos);
			}
				
			dos.write(game.player.nShortcut);
			
			dos.writeByte(game.player.nFurnishment.length);
			for(int i = 0; i< game.player.nFurnishment.length; i++){
				dos.write(game.player.nFurnishment[i]);
			}
						
			dos.writeByte(game.player.nGoods.size());
			for(int i = 0; i< game.player.nGoods.size(); i++){
				dos.write((byte[ ])game.player.nGoods.elementAt(i));
			}
			
			dos.writeByte(game.player.nArrayGoods.length);
			for(int i = 0; i< game.player.nArrayGoods.length; i++){
				dos.write(game.player.nArrayGoods[i]);
			}
			
			dos.writeByte(game.player.nGoodsOff.length);
			dos.write(game.player.nGoodsOff);
			
			game.disp.writeData(dos, game.player.nLevelExp, CatDisp.DT_INT);
			dos.writeShort(game.player.nSkillValue);
			dos.writeShort(game.player.nStatusPoint);
			
			dos.writeByte(game.nTitle.length);
			for(int i = 0; i< game.nTitle.length; i++){
				dos.write(game.nTitle[i]);
			}
			dos.write(game.nTitleLevel);
			
			dos.writeShort(game.killEnemy);
			dos.writeShort(game.killOrc);
			dos.writeShort(game.killChuanShuo);
			dos.writeShort(game.killBandit);
			dos.writeShort(game.useItemTime);
			
			dos.writeByte(game.player.nGoodsTotal);
			dos.writeByte(game.player.nCurrentTotal);
			dos.writeInt(game.player.nMoney);
			
			dos.writeByte(game.player.nRoleType);
			dos.writeByte(game.TollGate);
						
			dos.writeByte(game.player.Village.length);
			for(int i =0; i< game.player.Village.length; i++){
				dos.write(game.player.Village[i]);
			}
			dos.writeByte(game.player.nLatestVillage);
			
			// The sound index is stored plus one; loadGame passes the read value minus one to
			// playSound.
			dos.writeByte(disp.nSoundIndex+1);
			dos.writeByte(disp.nSoundCount);
			
			dos.writeByte(disp.nSMSData.length);
			dos.write(disp.nSMSData);
			
			// loadGame reads this int back and applies it with getSetStatus(0, value, true) only
			// after the player and NPCs are reinserted into the draw list.
			dos.writeInt(game.getSetStatus(0, 0, false));
			
			dos.writeByte(disp.nSaveStatus);
			dos.writeBoolean(GamesData.FlyCrossMap);
			dos.writeShort(game.player.TryFlyTime);
			
			// Slot summary shown by draw: the level from player.nByteData[5] and the current
			// TollGate, stored at the slot's index 0 or 1.
			game.RmsLevel[iRec-1] = game.player.nByteData[5];
			game.RmsMap[iRec-1] = game.TollGate;
		
			// The old save is dropped only if every field was serialized; a slot with no save yet
			// has none to drop. A failed field ends the save with false.
			try{ RecordStore.deleteRecordStore(strRec + iRec); }catch(Exception ex){}
		}catch(Exception ex){
			return bOK;
		}
		
		try{
							
			dos.close();
			byte[] data = baos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(strRec + iRec, true);
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			
			bOK = true;
		}catch(Exception e){
			
		}
		
		return bOK;
	}
	
	/**
	 * Calls Fin_AllRest, then reads the first non-empty record of store strRec+iRec in saveGame's
	 * order and stops. Returns true only if every field parsed and the map loaded. Any failure is
	 * swallowed, and fields read up to that point stay replaced on game and player. A slot that
	 * was never saved gets an empty store created, which reads as a failure.
	 */
	boolean loadGame( int iRec ){
		game.Fin_AllRest();
		boolean bOK = false;
		try{
			game.bHide = true;
			RecordStore rs = RecordStore.openRecordStore(strRec + iRec , true);
			
			for(int i = 1; i < rs.getNextRecordID();i ++){
				if( rs.getRecordSize(i) > 0 ){
					byte[] data = rs.getRecord(i);
					if( data!= null ){
						ByteArrayInputStream bais = new ByteArrayInputStream(data,0,data.length);
						DataInputStream dis = new DataInputStream(bais);
						
						try{
							game.nGameStatus = (int[ ])disp.loadData(dis, 0, CatDisp.DT_INT);
													
							for(int j = 0; j< game.nNPCStatus.length; j ++){
								int nLen = dis.readByte( );
								if( nLen == 0 ) {
									game.nNPCStatus[j] = null;
								}else{
									game.nNPCStatus[j] = new byte[ nLen ];
									dis.read(game.nNPCStatus[j]);
								}
								
							}
													
							byte len = dis.readByte();
							game.nGameTask = new byte[len][5];
														
							for(int j=0; j< len; j++ ){
								dis.read(game.nGameTask[j]);
							}
							
							game.bOver = false;
							
							// The player object is replaced before its fields are read, so its
							// loadGame fills a fresh instance.
							game.player = new XPlayer(game);
														
							game.player.loadGame(dis);
							
							// The map is chosen by getSetStatus(2, ...) after the player data is
							// read. A failed map load throws, which skips the remaining fields and
							// returns false.
							if(game.loadMap(game.getSetStatus( 2, 0, false), -1, -1, 0, true)==false ){
								//加载失败!..
								throw new Exception();
							}
							
							short nsize = dis.readShort();
							// elementAt(j) is the object just appended only if npcs was empty on
							// entry. An NPC with negative nDrawData gets no nDrawPos from
							// disp.nObjPos.
							for(int j =0; j< nsize; j++){
								XObj obj = new XObj(game);
								game.npcs.addElement(obj);
								
								((XObj)game.npcs.elementAt(j)).loadGame(dis);
								
								if( ((XObj)game.npcs.elementAt(j)).nDrawData < 0 ) continue;
								
								((XObj)game.npcs.elementAt(j)).nDrawPos = disp.nObjPos[ ((XObj)game.npcs.elementAt(j)).nDrawData ];
								
							}
							
							game.player.nShortcut = new byte[6];
							dis.read(game.player.nShortcut);
														
							len = dis.readByte();
							game.player.nFurnishment = new byte[len][8];
														
							for(int j = 0; j< game.player.nFurnishment.length; j++){
								dis.read(game.player.nFurnishment[j]);
							}
							
							// UI slots 9 and 29 are replaced based on the first byte of the first
							// two furnishing rows. For example, nFurnishment[0][0]=3 gives 11, and
							// nFurnishment[1][0]=25 gives (25-1-20)/4+29 = 30.
							disp.replaceUI(9, game.player.nFurnishment[0][0]-1+9);
							disp.replaceUI(29, (game.player.nFurnishment[1][0]-1-20)/4+29);
														
							len = dis.readByte();
							game.player.nGoods = new Vector(len);
							
							for (int j =0; j< len; j++) 
							{
								byte[ ] nTempAB = new byte[8];
								dis.read(nTempAB);
								game.player.nGoods.addElement(nTempAB);
							}
														
							len = dis.readByte();
							game.player.nArrayGoods = new byte[len][4];
								
							for(int j =0; j< game.player.nArrayGoods.length; j++){
								dis.read(game.player.nArrayGoods[j]);
							}
														
							len = dis.readByte();
							game.player.nGoodsOff = new byte[len];
							dis.read(game.player.nGoodsOff);
							
							game.player.nLevelExp = (int[] )game.disp.loadData(dis, 0, CatDisp.DT_INT);
							game.player.nSkillValue = dis.readShort();
							game.player.nStatusPoint = dis.readShort();
							
							len = dis.readByte();
							game.nTitle = new byte[len][2];
							for(int j =0; j< game.nTitle.length; j++){
								dis.read(game.nTitle[j]);
							}
							game.nTitleLevel = new byte[8];
							dis.read(game.nTitleLevel);
														
							game.killEnemy = dis.readShort();
							game.killOrc = dis.readShort();
							game.killChuanShuo = dis.readShort();
							game.killBandit = dis.readShort();
							game.useItemTime = dis.readShort();
														
							game.player.nGoodsTotal = dis.readByte();
							game.player.nCurrentTotal = dis.readByte();
							game.player.nMoney = dis.readInt();
							
							game.player.nRoleType = dis.readByte();
							game.TollGate = dis.readByte();
							
							len = dis.readByte();
							game.player.Village = new byte[len][4];
							for(int j =0; j < game.player.Village.length; j++){
								dis.read(game.player.Village[j]);
							}
							game.player.nLatestVillage = dis.readByte();
							
							disp.nSoundIndex = dis.readByte(); disp.nSoundCount = dis.readByte();
							disp.playSound(disp.nSoundIndex-1,disp.nSoundCount);
							
							len = (byte)dis.readByte();
							disp.nSMSData = new byte[len];
							dis.read(disp.nSMSData);
							
							int nSetStatus = dis.readInt();
							
							short[] nTempPos = new short[2];
							// The camera center is the grid cell one step from (nByteData[0],
							// nByteData[1]) along Games.nDirXY[nByteData[9]], converted to pixel
							// coordinates in nTempPos.
							game.gridToPos( game.player.nByteData[0] + Games.nDirXY[game.player.nByteData[9]][0],
									game.player.nByteData[1] + Games.nDirXY[game.player.nByteData[9]][1], nTempPos );
							
							game.nTurn = nTempPos[0]; 
							game.nTurnY = nTempPos[1];
							game.setCenter( game.nTurn, game.nTurnY, false,true );
														
							// The draw list is rebuilt with the player first, then every NPC,
							// before the saved status value is applied.
							game.drawObjs.removeAllElements();
							game.insert(game.player);
							
							for(int j = 0; j < game.npcs.size(); j++){
								game.insert((XObj)game.npcs.elementAt(j));
							}
							
							game.getSetStatus(0,nSetStatus, true);
							
							disp.nSaveStatus = dis.readByte();
							GamesData.FlyCrossMap = dis.readBoolean();
							game.player.TryFlyTime = dis.readShort();
							
							game.CheckTitleLevel(7,false);
							
							bOK = true;
						}catch(Exception ex){

						}
													
						dis.close(); 
						// Only the first readable record is used; any later ones are ignored.
						break;
						
					}
				}

			}
			
			rs.closeRecordStore();

		}catch(Exception ex){

		}
		
		return bOK;
	}
	
}
