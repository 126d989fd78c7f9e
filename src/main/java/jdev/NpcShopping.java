/*
 * Runs an NPC shop screen that can buy, sell and craft goods, switching modes through nUIStatus.
 * Modes 0 and 1 are small text menus: 0 leads to buy (2) or sell (3), and 1 leads to craft (4).
 * drawUI paints the current mode each frame from shared state (nGoodsSel, nTempGoods,
 * nSelDetailed, nGoodsSelX, MoveStr). doKey turns key codes or packed pointer taps into the same
 * codes, then changes that state and the player's money and inventory. In buy and sell, stackable
 * goods (type above 7) open a quantity dialog, while equipment is handled one piece at a time.
 */
package jdev;

import javax.microedition.lcdui.Graphics;

public class NpcShopping extends GameUI  {
	 /**
	  * Upper bound handed to runLRUD for the quantity dialog: 99 minus the stack already owned
	  * when buying, or the owned stack size when selling.
	  */
	 byte itemNum;
	 int nOffset;
	 /**
	  * Wrapped description lines from the last draw; their count also sets when the auto-scroll
	  * offset wraps back to 0.
	  */
	 String[] itemInfo = new String[]{""};
	 String[] itemInfo2 = new String[]{""};
	 /**
	 * 自动滚动屏幕
	 */
	public static short MoveStr = 0;
     /**
      * Copies the shared display and the player's goods count, and opens in whatever mode
      * game.shoppingType holds.
      */
     public NpcShopping(Games g) {
		super(g);
		disp = g.disp;
		// Grid layout for the goods panel: [2] is the cell pitch in pixels, [1] the most rows
		// shown per page, and [0] the column count, so one page holds 14 cells.
		nByteDataWH[2] = 20;
		nByteDataWH[1] = 2;
		nByteDataWH[0] = 7;
		nGoodsTotal = game.player.nGoodsTotal;
		// Because this comes from game.shoppingType, a caller can open the shop straight into a
		// list mode without passing through a menu.
		nUIStatus = game.shoppingType;
	}
	@Override
	void drawUI(Graphics g,int ns) {
		int pointerX = -1,pointerY= -1;
		int nmax,tpx,tpy,iCol,offx,offy,dh,x,by,bx;
		short[] np;
		String sbc;
		dh = nByteDataWH[2];
		iCol = nByteDataWH[0];
		switch(nUIStatus){
			case 0:
			case 1:
				// Mode 0 shows three entries from StrWords[3..5], and mode 1 shows two from
				// StrWords[6..7]; x is the offset into StrWords.
				nmax = 3;
				x = 0;
				if(nUIStatus==1){
					nmax = 2;
					x = 3;
				}
				by = 27;
				// Centres a 106-pixel-wide menu; for example, decWidth 240 gives tpx 67.
				tpx = (short)((CatDisp.decWidth-106)/2);
				// Centres the entries vertically: each takes 27 pixels plus a 12-pixel margin, so
				// decHeight 320 with three entries gives tpy (320-81-12)/2 = 113.
				tpy = (short)((CatDisp.decHeight-by*nmax-12)/2);
				disp.drawFrame(g,tpx,tpy,
						(CatDisp.decWidth-tpx*2),(CatDisp.decHeight -tpy*2+20),
						0xffe9bd,16,16,0,5,3);
				// Each entry sits 27 pixels below the previous one, starting 8 pixels into the
				// frame, and its label is centred using the font width.
				for(int i=0;i<nmax;i++){
					disp.drawUI(g,disp.uiSTStatus,CatDisp.decWidth/2,tpy+8+i*by,7,-1,null);
					  CatDisp.drawDString(game.StrWords[i+3+x],CatDisp.decWidth/2-disp.font.stringWidth(game.StrWords[i+3+x])/2, tpy+8+i*by+3, g, 0x5A362C, 0xd09568, 20);
					// Only the selected entry records the pointer, which is drawn after the switch
					// with a small wobble.
					if(i==nGoodsSel){
						pointerX = CatDisp.decWidth/2+8;
						pointerY = (tpy+8+i*by+10);
					}
				}
				// Draws the button strip under the menu; doKey hit-tests its two 26x16 rectangles
				// at decHeight - tpy.
				drawButton(g,tpx+5,CatDisp.decHeight -tpy+20,3);
			break;
			case 2:
			case 3:
			case 4:
				// In the list modes, every frame is placed by Fin_getFrame from nDrawClass;
				// indexes 2 and 3 give the top panel corners, and 4 and 5 the lower panel.
				drawRole(g,nDrawClass,0);//绘制主背景
				np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass,2);
				tpx = np[0];
				tpy = np[1];
				np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass,3);

				//右上最大边框
				disp.drawFrame(g,tpx,tpy,
						(CatDisp.decWidth-tpx*2),(np[1]-tpy),
						0xffe9bd,16,16,0,5,3);

				//画物品框
				int total = (nGoodsTotal/iCol+(nGoodsTotal%iCol+(iCol-1))/iCol);
				// Centres the visible grid inside the top panel by splitting the leftover width
				// and height in half; the vertical offset is then lifted a further 10 pixels.
				offx = (np[0]-tpx-(iCol-1)*dh-16)/2;
				offy = (np[1]-tpy-(nByteDataWH[1]-1)*dh-16)/2-10;
				// The row total just above is a ceiling division: 15 goods in 7 columns gives 2 +
				// (1+6)/7 = 3 rows, and 14 goods gives exactly 2.
				int nLine = total;
				if(nLine>nByteDataWH[1])nLine = nByteDataWH[1];
				// Picks the first index of the page holding the selection, with nLine*iCol cells
				// per page; for example, selection 17 with 14 cells per page gives start 14.
				int id = 0,id1 = nGoodsSel/(nLine*iCol)*(nLine*iCol);//id1初始位置
				by = tpy+offy;
				for(int i=0,j;i<nLine;i++){
					for(j=0;j<iCol;j++){
						id = i*iCol+j+id1;
						bx = j*dh+tpx+offx;
						// Stops at the end of the list so that a partly filled last row leaves
						// empty space rather than blank cells.
						if(id>=nGoodsTotal)break;
						disp.drawUI(g,disp.uiMenu,bx+8,by+8,4,4,null);
						if (nTempGoods!=null && id<nTempGoods.length){
							disp.drawUI(g,disp.uiSTRole,bx+1,by+1,9,nTempGoods[id][3]-1,null);
							// Only sell mode shows stack counts on the cells; two-digit counts
							// start 5 pixels further left so they stay inside the cell.
							if(nUIStatus==3) {
							    if(nTempGoods[id][2] > 9)
							        game.disp.drawString(g, bx+6, by+7, "" + nTempGoods[id][2], false, null, 6, 5);
							    else
							        game.disp.drawString(g, bx+11, by+7, "" + nTempGoods[id][2], false, null, 6, 5);
						    }
						}
						if(id==nGoodsSel){
							pointerX = bx+8;
							pointerY = by+8;
						}
				    }
					// Repeats the end-of-list test so that the outer row loop also stops once the
					// inner loop ran out of goods.
					if(id>=nGoodsTotal)break;
					by+=dh;
			    }
				// Draws the two page markers above and below the grid; in doKey they are the tap
				// targets that return 50 and 56.
				disp.drawUI(g,disp.uiMenu,CatDisp.decWidth/2-5,tpy+13-16,4,2,null);
				disp.drawUI(g,disp.uiMenu,CatDisp.decWidth/2-5,tpy+34+30,4,3,null);

				//物品信息
				if(nUIStatus==2||nUIStatus==3||nUIStatus==4){
					if (nTempGoods!=null && nGoodsSel<nTempGoods.length){
				            String itemName = getItemName(nGoodsSel,0);
				            int color = 0;
				            // Only goods with type below 13 have a colour grade, read as field 15
				            // of the equipment table. Types 8–12 add nGoodsOffset2 to the id, and
				            // types 13 and above keep grade 0.
				            if(nTempGoods[nGoodsSel][3] < 13) {
				                color = disp.vecGetSetData(disp.nFurnishmentData,
				                		nTempGoods[nGoodsSel][3] < 8 ? nTempGoods[nGoodsSel][0] :  nTempGoods[nGoodsSel][0] + game.player.nGoodsOffset2,
				                		15, 0, null, false);
				            }
				            // Grades 0–6 each map to a name colour, with 0 and 1 sharing grey; any
				            // other grade leaves the colour from the previous draw.
				            switch(color) {
				                case 0:
				                case 1:
				                    g.setColor(0x777777);
				                    break;
				                case 2:
				                    g.setColor(0x06C919);
				                    break;
				                case 3:
				                    g.setColor(0x1406C9);
				                    break;
				                case 4:
				                    g.setColor(0xC100D8);
				                    break;
				                case 5:
				                    g.setColor(0xF95217);
				                    break;
				                case 6:
				                    g.setColor(0xff0000);
				                    break;
				            }
				            // Draws the selected item's name left-aligned 25 pixels above the
				            // bottom of the top panel.
				            g.drawString(itemName, CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5, np[1] - 25, 20);
					}
		    		// Shows the player's money beside a fixed icon on the same baseline as the
		    		// name.
		    		disp.drawUI(g, disp.uiSTRole, CatDisp.decWidth/2 + 22, np[1] - 22, 9, 20, null);
		    		game.disp.drawString(g, CatDisp.decWidth/2 + 20 + 17, np[1] - 22 + 2, ""+game.player.nMoney, false, null, 6, 6);
				}
				np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass,4);
				tpx = np[0];
				tpy = np[1];
				np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass,5);

				//右下最大边框
				disp.drawFrame(g,tpx,tpy,
						(CatDisp.decWidth-tpx*2),np[1]-tpy,
						0xffe9bd,16,16,0,5,3);


				if(nUIStatus==2||nUIStatus==3){
					if (nTempGoods!=null && nGoodsSel<nTempGoods.length){
						g.setColor(0x000000);
						// The list price comes from loadMoney, and sell mode pays a quarter,
						// rounded down; for example, 10 sells for 2.
						int mon = loadMoney(nTempGoods[nGoodsSel],0);
						if(nUIStatus==3)mon = mon/4;
						// A price of exactly 1 gets its own label here; doKey's buy branch also
						// refuses to act on it.
						String value = mon == 1?"价格："+mon+"元\n":"价格："+mon+"\n";
						
						sbc = "";
						// Types 1 and 2 get an enchant line; slot [4] indexes the equipment table
						// at offset nGoodsOffset2 + 23, or shows the "none" text when it is 0.
						if(nTempGoods[nGoodsSel][3] == 1 || nTempGoods[nGoodsSel][3] == 2) {
							final String[] temp = new String[]{""};
							if(nTempGoods[nGoodsSel][4] > 0) {
								disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][4] + game.player.nGoodsOffset2 + 24 - 1,13, 0, temp, false);
							} else {
								temp[0] = "无";
							}
							sbc+="\n附魔："+temp[0];
						}
						
						// Equipment (type below 8) lists one line per hole reported by checkHole,
						// reading slots [5] onward at offset nGoodsOffset2 + 5.
						if(nTempGoods[nGoodsSel][3] < 8) {
							int lm = checkHole(nTempGoods[nGoodsSel][0]);
							if(lm > 0) {
								for(int i = 0;i < lm;i++) {
									final String[] temp = new String[]{""};
									if(nTempGoods[nGoodsSel][i + 5] > 0) {
										disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][i + 5] + game.player.nGoodsOffset2 + 6 - 1,13, 0, temp, false);
									} else {
										temp[0] = "无";
									}
									sbc+="\n孔" + (i + 1) + "：" + temp[0];
								}
							}
						}
						
						// Joins the price, description and extra lines, then wraps them to the
						// panel's inner width (10 pixels less than the panel).
						itemInfo = disp.splitString(value + getItemInfo(nGoodsSel) + sbc, np[0] - tpx - 10, false, 0, true);
						// Clips to the lower panel's inner rectangle, so lines that have scrolled
						// outside it are hidden.
						g.setClip(CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5,tpy+5,np[0]-tpx-10,np[1]-tpy-10);
						int yy = tpy + 5;
						int nLines = np[1] - tpy - disp.nLineH / disp.nLineH;
						yy += disp.nLineH;
						for(int i=0 ;i< nLines;i++){
							final int id2 = i;
							if(id2>=itemInfo.length)break;
							// The y works out to np[1] - 5 - MoveStr + i*nLineH, so the first line
							// starts at the panel's bottom edge and scrolls upward as MoveStr
							// grows.
							CatDisp.drawDString(itemInfo[id2], CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5 + 1,  np[1] - tpy - disp.nLineH - 10 + yy - MoveStr, g, 0x5A362C, 0xd09568, 20);
							yy += disp.nLineH;
						}
					}
					// Scrolls only while no quantity dialog is open, at 2 pixels per frame.
					if(nSelDetailed == 0) {
						MoveStr+=2;
						// Wraps once every line has scrolled past the top. With 5 lines of height
						// 12 in a 90-pixel-high panel, that happens after MoveStr passes 60 + 80 =
						// 140.
						if(MoveStr > itemInfo.length * disp.nLineH + np[1] - tpy - 10) {
							MoveStr = 0;
						}
					}
					if (pointerX!=-1 && pointerY!=-1){
						// Makes the grid pointer alternate between frames 11 and 12 every four
						// steps of game.nGameStatus[0].
						int ddx = game.nGameStatus[0]/4%2;
						disp.drawUI(g,disp.uiMenu,pointerX,pointerY,11+ddx,-1,null);
					}
				}
				
				if(nUIStatus==4){
					if (nTempGoods!=null && nGoodsSel<nTempGoods.length){
						g.setColor(0x000000);
						// Crafting costs half the list price, rounded down.
						int mon = loadMoney(nTempGoods[nGoodsSel],0);
						mon = mon/2;
						String value = "合成费用：" + mon;
						// Rows of needItem hold an id and a required count: row 0 is the base
						// equipment and rows 1 and 2 are materials from the item table.
						byte[][] needItem = NeedItemAmount(nTempGoods[nGoodsSel][0],nTempGoods[nGoodsSel][1]);
						String itemName = getItemName(needItem[0][0],1);
						int yy = tpy + 5;
						yy += disp.nLineH;
						// clipA holds corner coordinates (left, top, right, bottom), not a width
						// and height, and is passed to the icon and number calls of this section.
						short[] clipA = new short[4];
				        clipA[0] = (short) (CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5);
				        clipA[1] = (short) (tpy+5);
				        clipA[2] = (short) (CatDisp.decWidth/2 +(np[0]-tpx) / 2 - 5);
				        clipA[3] = (short) (np[1] - 5);
				        g.setClip(CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5,tpy+5,np[0]-tpx-10,np[1]-tpy-10);
				        // Each ingredient row shows its name, then a cell frame, icon and
				        // owned/required count placed after the name's width.
				        CatDisp.drawDString(itemName, CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5 + 1,  np[1] - tpy - disp.nLineH - 10 + yy - MoveStr, g, 0x5A362C, 0xd09568, 20);
						disp.drawUI(g, disp.uiMenu,disp.font.stringWidth(itemName) + tpx + 18, np[1] - tpy - disp.nLineH - 10 + yy - MoveStr + 8, 4, 4,clipA);
						
						int icon = disp.vecGetSetData(disp.nFurnishmentData, needItem[0][0], 1, 0, null, false);
						disp.drawUI(g, disp.uiSTRole,disp.font.stringWidth(itemName) +tpx + 18 -7, np[1] - tpy - disp.nLineH - 10 + yy - MoveStr + 8 - 7, 9, icon - 1, clipA);
						// Equipment counts are looked up by raw id, while material counts below
						// add nGoodsOffset; doKey's craft check uses the same ids.
						sbc = game.ItemAmount(needItem[0][0], true, true) + "/" + needItem[0][1];
			    		game.disp.drawString(g, disp.font.stringWidth(itemName) +tpx+18-7+20,np[1] - tpy - disp.nLineH - 10 + yy - MoveStr + 8 - 5, sbc, false, clipA, 6, 5);
			    		yy += disp.nLineH;
			    		
			    		itemName = getItemName(needItem[1][0],2);
				        g.setClip(CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5,tpy+5,np[0]-tpx-10,np[1]-tpy-10);
				        CatDisp.drawDString(itemName, CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5 + 1,  np[1] - tpy - disp.nLineH - 10 + yy - MoveStr, g, 0x5A362C, 0xd09568, 20);
						disp.drawUI(g, disp.uiMenu,disp.font.stringWidth(itemName) + tpx + 18, np[1] - tpy - disp.nLineH - 10 + yy - MoveStr + 8, 4, 4,clipA);
						
						// Material icons come from field 2 of the item table, while the equipment
						// icon above uses field 1 of the equipment table.
						icon = disp.vecGetSetData(disp.nItemData, needItem[1][0], 2, 0, null, false);
						disp.drawUI(g, disp.uiSTRole,disp.font.stringWidth(itemName) +tpx + 18 -7, np[1] - tpy - disp.nLineH - 10 + yy - MoveStr + 8 - 7, 9, icon - 1, clipA);
						sbc = game.ItemAmount(needItem[1][0] + game.player.nGoodsOffset, false, true) + "/" + needItem[1][1];
			    		game.disp.drawString(g, disp.font.stringWidth(itemName) +tpx+18-7+20,np[1] - tpy - disp.nLineH - 10 + yy - MoveStr + 8 - 5, sbc, false, clipA, 6, 5);
						yy += disp.nLineH;

			    		itemName = getItemName(needItem[2][0],2);
				        g.setClip(CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5,tpy+5,np[0]-tpx-10,np[1]-tpy-10);
				        CatDisp.drawDString(itemName, CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5 + 1,  np[1] - tpy - disp.nLineH - 10 + yy - MoveStr, g, 0x5A362C, 0xd09568, 20);
						disp.drawUI(g, disp.uiMenu,disp.font.stringWidth(itemName) + tpx + 18, np[1] - tpy - disp.nLineH - 10 + yy - MoveStr + 8, 4, 4,clipA);
						icon = disp.vecGetSetData(disp.nItemData, needItem[2][0], 2, 0, null, false);
						disp.drawUI(g, disp.uiSTRole,disp.font.stringWidth(itemName) +tpx + 18 -7, np[1] - tpy - disp.nLineH - 10 + yy - MoveStr + 8 - 7, 9, icon - 1, clipA);
						sbc = game.ItemAmount(needItem[2][0] + game.player.nGoodsOffset, false, true) + "/" + needItem[2][1];
			    		game.disp.drawString(g, disp.font.stringWidth(itemName) +tpx+18-7+20,np[1] - tpy - disp.nLineH - 10 + yy - MoveStr + 8 - 5, sbc, false, clipA, 6, 5);


				        // The cost line follows the three ingredient rows, and the description
				        // then starts one line lower.
				        yy += disp.nLineH;
						g.setClip(CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5,tpy+5,np[0]-tpx-10,np[1]-tpy-10);
						CatDisp.drawDString(value, CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5 + 1,  np[1] - tpy - disp.nLineH - 10 + yy - MoveStr, g, 0x5A362C, 0xd09568, 20);
						yy += disp.nLineH;
						
						sbc = "";
						if(nTempGoods[nGoodsSel][3] == 1 || nTempGoods[nGoodsSel][3] == 2) {
							final String[] temp = new String[]{""};
							if(nTempGoods[nGoodsSel][4] > 0) {
								disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][4] + game.player.nGoodsOffset2 + 24 - 1,13, 0, temp, false);
							} else {
								temp[0] = "无";
							}
							sbc+="\n附魔："+temp[0];
						}
						
						if(nTempGoods[nGoodsSel][3] < 8) {
							int lm = checkHole(nTempGoods[nGoodsSel][0]);
							if(lm > 0) {
								for(int i = 0;i < lm;i++) {
									final String[] temp = new String[]{""};
									if(nTempGoods[nGoodsSel][i + 5] > 0) {
										disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nGoodsSel][i + 5] + game.player.nGoodsOffset2 + 6 - 1,13, 0, temp, false);
									} else {
										temp[0] = "无";
									}
									sbc+="\n孔" + (i + 1) + "：" + temp[0];
								}
							}
						}
						
						itemInfo = disp.splitString( getItemInfo(nGoodsSel) + sbc, np[0] - tpx - 10, false, 0, true);
						int nLines = np[1] - tpy - disp.nLineH / disp.nLineH;
						g.setClip(CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5,tpy+5,np[0]-tpx-10,np[1]-tpy-10);
						for(int i=0 ;i< nLines;i++){
							final int id2 = i;
							if(id2>=itemInfo.length)break;
							CatDisp.drawDString(itemInfo[id2], CatDisp.decWidth/2 - (np[0]-tpx) / 2 + 5 + 1,  np[1] - tpy - disp.nLineH - 10 + yy - MoveStr, g, 0x5A362C, 0xd09568, 20);
							yy += disp.nLineH;
						}
					}
					// The wrap bound adds 4 to the line count to cover the three ingredient rows
					// and the cost line drawn before the description.
					if(nSelDetailed == 0) {
						MoveStr+=2;
						if(MoveStr > (itemInfo.length+4) * disp.nLineH + np[1] - tpy - 10) {
							MoveStr = 0;
						}
					}
					if (pointerX!=-1 && pointerY!=-1){
						int ddx = game.nGameStatus[0]/4%2;
						disp.drawUI(g,disp.uiMenu,pointerX,pointerY,11+ddx,-1,null);
			}
	    		}
				
				//选择框
				if(nSelDetailed == 1) {
					// The quantity dialog is 112 pixels wide (28*4) and 120 high, centred on
					// screen.
					byte wx = 28;
					byte wy = 120;
					short nWidth = (short)(wx * 4);
					disp.drawFrame(g,CatDisp.decWidth/2 - nWidth / 2 - 5,CatDisp.decHeight / 2 - wy / 2,
												nWidth + 10,wy,0xffe9bd,16,16,0,5,3);
					
					int px = CatDisp.decWidth/2 - nWidth / 2 + 25, py = CatDisp.decHeight/2 - wy / 2 + 28;
					disp.drawUI(g, disp.uiMenu, px, py, 4, 4,null);
					disp.drawUI(g, disp.uiSTRole, px - 7, py - 7, 9, nTempGoods[nGoodsSel][3] - 1, null);
					disp.drawUI(g, disp.uiSTRole, px + 15, py - 5, 6, 13, null);
					// The arrows beside the quantity bounce outward by 1 to 3 pixels, following
					// game.nGameStatus[0].
					int ddx = game.nGameStatus[0]/2%3+1;
					disp.drawUI(g, disp.uiMenu, px + 41 - ddx, py, 4, 0, null);
					disp.drawUI(g, disp.uiMenu, px + 51 + ddx, py, 4, 1, null);
					if((nGoodsSelX+1) > 9)
			        	game.disp.drawString(g, px + 41, py - 5,"" + (nGoodsSelX + 1), false, null, 6, 5);
					else
						game.disp.drawString(g, px + 44, py - 5, "" + (nGoodsSelX + 1), false, null, 6, 5);
					
					 CatDisp.drawDString("价格：", px - 7,  py + 15, g, 0x5A362C, 0xd09568, 20);
					 final short nValue = loadMoney(nTempGoods[nGoodsSel],0);
					 
	                 // The buy total is quantity times the unit price; nGoodsSelX is zero-based,
	                 // so 0 means one piece.
	                 game.disp.drawString(g, disp.font.stringWidth("价格：") + px - 7, py + 20, "" + (nGoodsSelX + 1) * nValue , false, null, 6, 6);

	                 CatDisp.drawDString("现金：", px - 7,  py + 40, g, 0x5A362C, 0xd09568, 20);
					
					 game.disp.drawString(g, disp.font.stringWidth("现金：") + px - 7, py + 45, ""+game.player.nMoney, false, null, 6, 6);

					drawButton(g, CatDisp.decWidth/2 - nWidth / 2, CatDisp.decHeight / 2 + wy / 2,3);
				}
				if(nSelDetailed == 2) {
					byte wx = 28;
					byte wy = 120;
					short nWidth = (short)(wx * 4);
					disp.drawFrame(g,CatDisp.decWidth/2 - nWidth / 2 - 5,CatDisp.decHeight / 2 - wy / 2,
												nWidth + 10,wy,0xffe9bd,16,16,0,5,3);
					
					int px = CatDisp.decWidth/2 - nWidth / 2 + 25, py = CatDisp.decHeight/2 - wy / 2 + 28;
					disp.drawUI(g, disp.uiMenu, px, py, 4, 4,null);
					disp.drawUI(g, disp.uiSTRole, px - 7, py - 7, 9, nTempGoods[nGoodsSel][3] - 1, null);
					disp.drawUI(g, disp.uiSTRole, px + 15, py - 5, 6, 13, null);
					int ddx = game.nGameStatus[0]/2%3+1;
					disp.drawUI(g, disp.uiMenu, px + 41 - ddx, py, 4, 0, null);
					disp.drawUI(g, disp.uiMenu, px + 51 + ddx, py, 4, 1, null);
					if((nGoodsSelX+1) > 9)
			        	game.disp.drawString(g, px + 41, py - 5,"" + (nGoodsSelX + 1), false, null, 6, 5);
					else
						game.disp.drawString(g, px + 44, py - 5, "" + (nGoodsSelX + 1), false, null, 6, 5);
					
					 CatDisp.drawDString("价格：", px - 7,  py + 15, g, 0x5A362C, 0xd09568, 20);
					 final short nValue = loadMoney(nTempGoods[nGoodsSel],0);
	                 // The sell total halves... rather, quarters the unit price before
	                 // multiplying: unit 10 at quantity 3 gives 2*3 = 6. It matches the money
	                 // doKey adds.
	                 game.disp.drawString(g, disp.font.stringWidth("价格：") + px - 7, py + 20, "" + (nValue / 4) * (nGoodsSelX + 1) , false, null, 6, 6);
	                 
	                 CatDisp.drawDString("现金：", px - 7,  py + 40, g, 0x5A362C, 0xd09568, 20);
						
					 game.disp.drawString(g, disp.font.stringWidth("现金：") + px - 7, py + 45, ""+game.player.nMoney, false, null, 6, 6);
					drawButton(g, CatDisp.decWidth/2 - nWidth / 2, CatDisp.decHeight / 2 + wy / 2,3);
				}
				break;
			}
        // In the menus the pointer wobbles diagonally by 1 to 3 pixels; in the list modes it was
        // already drawn inside the panel code.
        if (pointerX!=-1 && pointerY!=-1){
			if(nUIStatus<2){
				int ddx = game.nGameStatus[0]/2%3+1;
				disp.drawUI(g,disp.uiSTRole,pointerX+ddx,pointerY+ddx,5,2,null);
			}
        }
		// The list modes add a button strip anchored at the point returned by Fin_getFrame index
		// 1.
		if(nUIStatus>=2){
			np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2, CatDisp.decHeight/2,nDrawClass,1);
			drawButton(g,CatDisp.decWidth -np[0],np[1],3);
		}
		// Clears the redraw request; doKey sets bit 1 again after every handled key.
		game.bUpdate = 0;
	}
	/**
	 * Maps a key code, or a packed pointer position in nPoint, to one action. Pointer taps are
	 * first turned into key codes through hit rectangles, so both inputs share the switch below.
	 */
	void doKey(int nKey, int ns,int nPoint) {
		int nc;
		int ta;
		final int px,py;
		short[] np;
		int nmax,tpx,tpy,iCol,offx,offy,nLine;
		disp.ClearPointerRect();
		if (nPoint!=0){
			// The x is in the high 16 bits and the y in the low 16; for example, (100<<16)|200
			// gives px 100 and py 200.
			px = (nPoint>>16);
			py = (nPoint&0xffff);
			disp.clearPointer();
			// The two default rectangles map taps to -5 (confirm) and -7 (back).
			disp.setPointerRect(0,73,208,20,20,-5);
			disp.setPointerRect(1,227,208,20,20,-7);
			nKey = disp.PointerArea(px,py);
			if(nUIStatus>=2&&nUIStatus<=4){
				if(nSelDetailed==0){
					// A result of 0 means no default rectangle was hit, so the page arrows (50 and
					// 56) and then the grid cells are tested.
					if(nKey==0){
						// 50 and 56 are the MIDP KEY_NUM2 and KEY_NUM8 codes, so these taps move
						// through the grid like the keypad.
						disp.setPointerRect(0,147,36,22,17,50);
						disp.setPointerRect(1,147,105,22,17,56);
						nKey = disp.PointerArea(px,py);

						//右上最大边框
						np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2, CatDisp.decHeight/2,10,2);
						tpx = np[0];
						tpy = np[1];
						np = disp.Fin_getFrame(null,disp.uiSTStatus,CatDisp.decWidth/2, CatDisp.decHeight/2,10,3);

						//画物品框
						iCol = nByteDataWH[0];
						offx = (CatDisp.decWidth-tpx*2-12-16)%(nByteDataWH[2])/2;
						offy = (np[1]-tpy-8)%(nByteDataWH[2])/2;
						int total = (nGoodsTotal/iCol+(nGoodsTotal%iCol+(iCol-1))/iCol);
						nLine = total;
						if(nLine>nByteDataWH[1])nLine = nByteDataWH[1];
						int iBase = nGoodsSel/(nLine*iCol)*(nLine*iCol);
						// Grid hit-testing uses the layout for nDrawClass 10, the value doKey
						// leaves set after every handled key.
						nc = disp.getPointerNum(px,py,nLine,iCol,tpx+6+offx,tpy+4+offy,nByteDataWH[2],nByteDataWH[2],0,0);

						// Tapping the selected cell again confirms it as key 53 (MIDP KEY_NUM5).
						// Tapping another cell selects it and restarts the description scroll.
						if (nc!=-1 && nc+iBase<nGoodsTotal){
							if(nc+iBase==nGoodsSel){
								nKey = 53;
							}else{
								MoveStr = 0;
							}
							nGoodsSel = (short)(nc + iBase);
						}
					}
				}else if(nSelDetailed==1||nSelDetailed==2){
					// In the quantity dialog, taps map to 52 and 54 (keypad 4 and 6) to step the
					// quantity, and to -5 and -7 for the buttons.
					disp.setPointerRect(0,152, 77, 20, 20,52);
					disp.setPointerRect(1,177, 77, 20, 20,54);
					
					// These button rectangles use fixed screen coordinates, unlike the dialog
					// itself, which is centred from decWidth and decHeight.
					disp.setPointerRect(2,100, 158, 26, 20,-5);
					disp.setPointerRect(3,191, 158, 26, 20,-7);
					nKey = disp.PointerArea(px,py);
				}
			}else{
				nmax = 3;
				if(nUIStatus==1)nmax = 2;
				tpx = (short)((CatDisp.decWidth-106)/2);
				tpy = (short)((CatDisp.decHeight-nmax*27-12)/2);

				nKey = disp.PointerArea(px,py);
				// Menu mode tests its own 26x16 button rectangles at decHeight - tpy: the left one
				// confirms and the right one goes back.
				if(nKey==0){
					int[] pt = new int[4];
					pt[0] = tpx+5;
					pt[1] = CatDisp.decHeight -tpy;
					pt[2] = pt[0]+26;
					pt[3] = pt[1]+16;
					if(CatDisp.isInRect(pt,px,py)){
						nKey = 53;
					}
					pt[0] = CatDisp.decWidth-tpx-5-26;
					pt[1] = CatDisp.decHeight -tpy;
					pt[2] = pt[0]+26;
					pt[3] = pt[1]+16;
					if(CatDisp.isInRect(pt,px,py)){
						nKey = -7;
					}
				}
				// Entries are hit-tested as one 56-pixel-wide column of 27-pixel rows; tapping the
				// current entry confirms it.
				nc = disp.getPointerNum(px,py,nmax,1,CatDisp.decWidth/2 - 28,tpy+8 ,56,27,0,0);
				if (nc!=-1){
					if(nc==nGoodsSel){
						nKey = 53;
					}
		            nGoodsSel = (short)nc;
				}
			}
		}
		// The MIDP keypad codes 50, 52, 54 and 56 share a case with -1..-4, and 53 shares one with
		// -5 and -6.
		switch(nKey){
		case -7:
			// Back first closes an open quantity dialog and resets its quantity, without leaving
			// the mode.
			if(nSelDetailed == 1) {
				nSelDetailed = 0;
				nGoodsSelX = 0;
			} else if(nSelDetailed == 2) {
				nSelDetailed = 0;
				nGoodsSelX = 0;
			} else {
			 // With no dialog, back from buy or sell returns to menu 0, back from craft returns to
			 // menu 1, and back from a menu exits the shop. nDrawClass -1 and the early return
			 // skip the usual tail of this method.
			 switch(nUIStatus){
			 case 0:
			 case 1:
				 ExitGameUI();
				 return;
			case 2:
			case 3:
				MoveStr = 0;
				nUIStatus  = 0;
				nGoodsSel = 0;
				nDrawClass = -1;
				game.bUpdate |= 1;
				disp.clearKey();
				return;
			case 4:
				 MoveStr = 0;
				 nUIStatus  = 1;
				 nGoodsSel = 0;
				 nDrawClass = -1;
				 game.bUpdate |= 1;
				 disp.clearKey();
				 return;
			 }
			}
			disp.clearKey();
			break;
		case -6:
		case -5:
		case 53:
		{
			switch(nUIStatus){
			     case 0:
			          // Menu 0 opens buy (list 1) or sell (list 2), or exits. Buy counts the
			          // fetched list, while sell takes the player's goods total.
			          switch(nGoodsSel) {
			               case 0:
			                    nUIStatus = 2;
			                    nGoodsSel = 0;
			                    getSetTempGoods(1);
			                    nGoodsTotal = (short)nTempGoods.length;
			                    break;
			               case 1:
			                    nUIStatus = 3;
			                    nGoodsSel = 0;
			                    getSetTempGoods(2);
			                    nGoodsTotal = game.player.nGoodsTotal;
			                    break;
			               case 2:
			                    ExitGameUI();
			                    return;
			          }
			          break;
			            case 1:
			                switch(nGoodsSel) {
			                    case 0:
			                        nUIStatus = 4;
			                        nGoodsSel = 0;
			                        getSetTempGoods(3);
			                        nGoodsTotal = (short)nTempGoods.length;
			                        break;
			                    case 1:
			                        ExitGameUI();
			                        return;
			                }
			                break;
			            case 2:
			            	if(nSelDetailed == 0) {
			            		// Buying with no dialog open: stackable goods open the quantity
			            		// dialog, and equipment is bought at once, one piece.
			            		final short nValue = loadMoney(nTempGoods[nGoodsSel],0);
			            		
			            		// A unit price of 1 makes confirm do nothing in buy mode.
			            		if(nValue == 1) {
			            			break;
			            		}
			            		 // Caps the selectable quantity at 99 minus what the pack holds. A
			            		 // full stack shows an alert and keeps the dialog closed.
			            		 if(nTempGoods[nGoodsSel][3] > 7){
			            			 itemNum = (byte)(99 - checkItemNumInPack(nTempGoods[nGoodsSel][0]));
				                     if(itemNum == 0) {
				                          Dialog.getInstance(game).alert(game.StrWords[40]+",不能购买", null, 2);
				                          break;
				                     }
				                 nSelDetailed = 1;
			            	 }else{
			                      // Setting nSMSData[1] before calling Fin_SMSSend offers the
			                      // top-up once while the flag stays 1. On success it adds 10000
			                      // money, capped at 999999.
			                      if(game.player.nMoney < nValue && disp.nSMSData[1] == 0) {
				                           disp.nSMSData[1] = 1;
				                           if(game.Fin_SMSSend(9, " IF10", 1, -1)) {
				                                game.player.nMoney += 10000;
				                                game.CheckTitleLevel(3, true);
				                                if(game.player.nMoney > 999999) game.player.nMoney = 999999;
				                           }
				                      }
				                      // The money test runs again after any top-up. Money is taken
				                      // only if addGoods succeeds, and bought equipment gets its
				                      // nGoodsOff flag set when its id is in range.
				                      if(game.player.nMoney >= nValue) {
				                           if(addGoods(nTempGoods[nGoodsSel],1)) {
				                                game.player.nMoney -= nValue;
				                                if(nTempGoods[nGoodsSel][3] < 8 && nTempGoods[nGoodsSel][0]<game.player.nGoodsOff.length) {
				                                	game.player.nGoodsOff[nTempGoods[nGoodsSel][0]] = 1;
				                                }
				                                Dialog.getInstance(game).alert("成功购买"+getItemName(nGoodsSel,0)+"X" + 1, null, 2);
				                           }
				                      } else {
				                           Dialog.getInstance(game).alert(game.StrWords[85], null, 2);
				                      }
			            	 }
			            	} else if(nSelDetailed==1) {
			                     final short nValue = loadMoney(nTempGoods[nGoodsSel],0);
			                    // The dialog purchase repeats the top-up flow using the total for
			                    // the chosen quantity.
			                    if(game.player.nMoney < (nGoodsSelX + 1) * nValue  && disp.nSMSData[1] == 0) {
			                         disp.nSMSData[1] = 1;
			                         if(game.Fin_SMSSend(9, " IF10", 1, -1)) {
			                              game.player.nMoney += 10000;
			                              game.CheckTitleLevel(3, true);
			                              if(game.player.nMoney > 999999) game.player.nMoney = 999999;
			                         }
			                    }
				                 if(game.player.nMoney >= (nGoodsSelX + 1) * nValue) {
									  // A successful add closes the dialog. If addGoods fails, the
									  // dialog is closed only on the paths where addGoods itself
									  // resets it.
									  if(addGoods(nTempGoods[nGoodsSel],nGoodsSelX + 1)) {
			                              game.player.nMoney -= (nGoodsSelX + 1) * nValue;
										  Dialog.getInstance(game).alert("成功购买"+getItemName(nGoodsSel,0)+"X" + (nGoodsSelX + 1), null, 2);
			                              nSelDetailed = 0;
			                              nGoodsSelX = 0;
			                         }
			                    } else {
			                    	Dialog.getInstance(game).alert(game.StrWords[85], null, 2);
			                    	nSelDetailed = 0;
			                        nGoodsSelX = 0;
			                    }
				            }
			                break;
			        case 3:
						if(nSelDetailed==0) {
							if (nTempGoods!=null&&nGoodsSel<nTempGoods.length){
								 // Selling a stack opens the quantity dialog, bounded by the
								 // pack's count for that id.
								 if(nTempGoods[nGoodsSel][3] > 7){
									 itemNum = checkItemNumInPack(nTempGoods[nGoodsSel][0]);
				                     nSelDetailed = 2;
				            	 }else{
				            		    // Equipment sells at once for a quarter of the price,
				            		    // capped at 999999. The list is then rebuilt and the
				            		    // scroll restarts.
				            		    final short nValue = loadMoney(nTempGoods[nGoodsSel],0);
			                            game.player.nMoney += nValue/ 4;
			                            if(game.player.nMoney > 999999) game.player.nMoney = 999999;
			                            game.CheckTitleLevel(3, true);
			                            deleteItem(nTempGoods[nGoodsSel][0],nTempGoods[nGoodsSel][3], -1,nTempGoods[nGoodsSel][1]);
			                            Dialog.getInstance(game).alert(game.StrWords[86]+nValue/ 4, null, 2);
			                            getSetTempGoods(2);
			                            MoveStr = 0;
			                            break;
			            	 }
							}
			            	} else if(nSelDetailed == 2) {
			                     // Dialog sale: pays the quartered unit price times the quantity,
			                     // removes that many through a negative count, then refreshes the
			                     // list and closes the dialog.
			                     final short nValue = loadMoney(nTempGoods[nGoodsSel],0);
			                    game.player.nMoney += (nValue/ 4) * (nGoodsSelX + 1);
			                    if(game.player.nMoney > 999999) game.player.nMoney = 999999;
			                    game.CheckTitleLevel(3, true);
			                    deleteItem(nTempGoods[nGoodsSel][0],nTempGoods[nGoodsSel][3], -(nGoodsSelX + 1),nTempGoods[nGoodsSel][1]);
			                    Dialog.getInstance(game).alert(game.StrWords[86]+(nValue/ 4) * (nGoodsSelX + 1), null, 2);
			                    getSetTempGoods(2);
			                    MoveStr = 0;
			                    nSelDetailed = 0;
			                    nGoodsSelX = 0;
			                }
			                break;
			            case 4:
			            	// Crafting needs half the price in money and enough of all three
			            	// ingredients, checked with the same ids that drawUI displays.
			            	if (nTempGoods!=null&&nGoodsSel<nTempGoods.length){
								    final short nValue = loadMoney(nTempGoods[nGoodsSel],0);
				                    final byte[][] needItem = NeedItemAmount(nTempGoods[nGoodsSel][0],nTempGoods[nGoodsSel][1]);
				                    // The first material takes nGoodsOffset as well, matching how
				                    // drawUI looks up the counts it displays.
				                    if(game.player.nMoney >= nValue / 2 && game.ItemAmount(needItem[0][0],true,true) >= needItem[0][1] && game.ItemAmount(needItem[1][0] + game.player.nGoodsOffset,false,true) >= needItem[1][1]
				                                                        && game.ItemAmount(needItem[2][0] + game.player.nGoodsOffset,false,true) >= needItem[2][1]) {
				                                MadeArming(needItem,nValue);
				                    } else {
				                    	if(game.player.nMoney < nValue / 2) {
				                    		Dialog.getInstance(game).alert(game.StrWords[85], null, 2);
				                    	} else {
				                    		Dialog.getInstance(game).alert(game.StrWords[87], null, 2);
				                    	}
										   // After a failure alert, a true Fin_SMSSend call while
										   // nSMSSendNum[11] is below 2 resets that counter and
										   // crafts anyway. MadeArming then clamps money at 0.
										   if(disp.nSMSSendNum[11] < 2 && game.Fin_SMSSend(16, " IF17", 2, 11))
				                           {
				                                disp.nSMSSendNum[11] = 0;
				                                MadeArming(needItem,nValue);
				                           }
				                    }
				            	}
			                    break;
			            } 
			 disp.clearKey();
			 break;
           }
		case -4:
		case -3:
		case -2:
		case -1:
		case 50:
		case 52:
		case 54:
		case 56:
		{
			switch(nUIStatus){
                case 0:
                     // The menus move the selection with runLRUD over their 3 or 2 entries.
                     nGoodsSel = (byte)CatDisp.runLRUD(nGoodsSel, 3, nKey, 2);
                     break;
                case 1:
                     nGoodsSel = (byte)CatDisp.runLRUD(nGoodsSel, 2, nKey, 2);
                     break;
                case 2:
                case 3:
                case 4:
                    if(nSelDetailed==0) {
                    	MoveStr = 0;
                         // The row count uses the same ceiling division as the drawn grid; NextSel
                         // then moves within that grid, capped at the last index.
                         ta = nGoodsTotal/nByteDataWH[0]+(nGoodsTotal%nByteDataWH[0]+(nByteDataWH[0]-1))/nByteDataWH[0];
                         nGoodsSel = (short)NextSel(nGoodsSel,ta,nByteDataWH[0],nGoodsTotal-1,nKey);
                    } else if(nSelDetailed == 1){
	                        // In either dialog, the quantity index moves within itemNum.
	                        nGoodsSelX = (byte)CatDisp.runLRUD(nGoodsSelX, itemNum, nKey, 1);
                    } else if(nSelDetailed == 2){
                    	nGoodsSelX = (byte)CatDisp.runLRUD(nGoodsSelX, itemNum, nKey, 1);
                    }
                    break;
			  }
			 disp.clearKey();
			 break;
            }
		}
    	 // Every key that doesn't return early selects layout class 10 and requests a redraw.
    	 nDrawClass = 10;
    	 game.bUpdate |= 1;
	 }
	/**
	 * 背包中指定物品的堆叠数量
	 * @param id 物品id
	 * @return 该物品当前的数量
	 */
     byte checkItemNumInPack(final int id) {
          // Scans every pack slot and keeps the count at the slot equal to id. The result is the
          // same as a bounds-checked lookup: an out-of-range id gives 0.
          byte num = 0;
          for(int i=0; i < game.player.nArrayGoods.length; i++) {
               if(i == id) {
                    num = game.player.nArrayGoods[i][2];
               }
          }
          return num;
     }
     
     /**
	 * 取物品名称
	 * @param id 物品id或当前列表中的位置
	 * @param index 1取装备表,2取道具表,其它取当前列表中的物品
	 * @return 物品名称
	 */
     String getItemName(int id,int index) {
    	 // The lookups write into this one-element array; if none applies, "" is returned.
    	 String[] name = new String[]{""};
    	 if(index==1){
    		 disp.vecGetSetData(disp.nFurnishmentData, id, 0, 0,name, false);
    	 }else if(index==2){
    		 disp.vecGetSetData(disp.nItemData, id, 0, 0,name, false);
    	 }else{
    		 // A list position resolves by type: 13 and above read the item table at [1] minus
    		 // nGoodsOffset, 8–12 read the equipment table at [1] plus nGoodsOffset2, and below 8
    		 // read it at [0].
    		 if(nUIStatus==2||nUIStatus==3||nUIStatus==4){
    			  if (nTempGoods!=null&&id<nTempGoods.length){
		    				  if(nTempGoods[id][3] >= 13) {
		    					  disp.vecGetSetData(disp.nItemData, nTempGoods[id][1] - game.player.nGoodsOffset, 0, 0,name, false);
		    				  } else if(nTempGoods[id][3] >= 8){
		    					  disp.vecGetSetData(disp.nFurnishmentData,
		    							  nTempGoods[id][1] + game.player.nGoodsOffset2, 0, 0,name, false);
		    				  } else {
		    					  disp.vecGetSetData(disp.nFurnishmentData,
		    							  nTempGoods[id][0], 0, 0,name, false);
		    				  }
    			  }
    		 }
    	 }
          return name[0];
     }
     
     /**
      	 * 取当前列表中物品的说明
      	 * @param id 当前列表中的位置
      	 * @return 物品说明
      	 */
          String getItemInfo(int id) {
         	 String[] Info = new String[]{""};
    			  // Uses the same type dispatch as getItemName but reads the description field: 5
    			  // in the item table, 13 in the equipment table. Outside the list modes or out of
    			  // range it returns "".
    			  if ((nUIStatus==2||nUIStatus==3||nUIStatus==4)&&nTempGoods!=null&&id<nTempGoods.length){
	    				  if(nTempGoods[id][3] >= 13) {
	    					  disp.vecGetSetData(disp.nItemData, nTempGoods[id][1] - game.player.nGoodsOffset, 5, 0,Info, false);
	    				  } else if(nTempGoods[id][3] >= 8) {
	    					  disp.vecGetSetData(disp.nFurnishmentData,
	    							  nTempGoods[id][1]  + game.player.nGoodsOffset2, 13, 0,Info, false);
	    				  } else {
	    					  disp.vecGetSetData(disp.nFurnishmentData,
		    							  nTempGoods[id][0], 13, 0,Info, false);
	    				  }
    			  }
    			  return Info[0];
          }
     
     /**
      * Puts num units of Goods into the inventory and returns whether it succeeded, showing an
      * alert when it fails.
      */
     boolean addGoods(final byte[] Goods,final int num) {
        if(Goods[3] > 7) {
             // Stackable goods live in the fixed slot nArrayGoods[Goods[0]], and GoodsCounter must
             // approve first.
             if(game.gamesData.GoodsCounter(Goods[0],10,1,false)) {
                  game.player.nArrayGoods[Goods[0]][0] = Goods[0];
                  game.player.nArrayGoods[Goods[0]][1] = Goods[1];
                  // Adds Goods[2] per unit, so a listing with a stack size of 5 bought twice adds
                  // 10.
                  game.player.nArrayGoods[Goods[0]][2] += Goods[2]*num;
                  game.player.nArrayGoods[Goods[0]][3] = Goods[3];
                  // Counts above 99 are clamped to 99 and the call returns false, so callers do
                  // not charge for it.
                  if(game.player.nArrayGoods[Goods[0]][2] > 99) {
                       game.player.nArrayGoods[Goods[0]][2] = 99;
                       Dialog.getInstance(game).alert(game.StrWords[40], null, 2);
                       return false;
                  }
                  return true;
             }
             Dialog.getInstance(game).alert(game.StrWords[39], null, 2);
             nSelDetailed = 0;
             nGoodsSelX = 0;
        } else {
             // Equipment is appended as a new 8-byte entry with its count forced to 1, keeping the
             // listing's type, enchant and hole bytes.
             if(game.gamesData.GoodsCounter(Goods[0],1,1,false)) {
                  final byte[] C_Goods = {Goods[0],Goods[1],1,Goods[3],Goods[4],Goods[5],Goods[6],Goods[7]};
                  game.player.nGoods.addElement(C_Goods);
                  return true;
             }
             Dialog.getInstance(game).alert(game.StrWords[39], null, 2);
        }
        return false;
   }
     
     /**
      * Crafts the selected list entry. It charges half the price, swaps the piece in place when
      * the base equipment is worn, otherwise trades the base piece for the product in the bag,
      * then consumes both materials.
      */
     void MadeArming(final byte[][] needItem,final short nValue) {
           game.player.nMoney -= nValue / 2;
          if(game.player.nMoney < 0) game.player.nMoney = 0;
           boolean nInBody = false;
          // Equipment slots store id+1, so the -1 here compares against the base id; the [1] bytes
          // must also match the product's.
          for(int i = 0;i < 6;++i) {
               if(needItem[0][0] == game.player.nFurnishment[i][0] - 1 && game.player.nFurnishment[i][1] == nTempGoods[nGoodsSel][1]) {
                    offloadItem(game.player.nFurnishment[i][0]-1,game.player.nFurnishment[i][3],-1,game.player.nFurnishment[i][1]);
                    if(game.player.nFurnishment[i][3] < 3) {
                          // Weapon types (below 3) and the head type (3) also swap their display
                          // image; the head image index is (id - 20)/4.
                          disp.replaceUI(CatDisp.UI_WEAPON_INDEX, CatDisp.UI_WEAPON_INDEX + nTempGoods[nGoodsSel][0]);
                    } else if(game.player.nFurnishment[i][3] == 3) {
                          disp.replaceUI(CatDisp.UI_HEAD_INDEX, CatDisp.UI_HEAD_INDEX + (nTempGoods[nGoodsSel][0] - 20) / 4);
                    }
                    // The new piece takes over the slot with count 1 and cleared enchant and hole
                    // bytes. offloadItem is called with -1 for the old piece and 1 for the new
                    // one.
                    game.player.nFurnishment[i][0] = (byte)(nTempGoods[nGoodsSel][0] + 1);
                    game.player.nFurnishment[i][1] = nTempGoods[nGoodsSel][1];
                    game.player.nFurnishment[i][2] = 1;
                    game.player.nFurnishment[i][3] = nTempGoods[nGoodsSel][3];
                    game.player.nFurnishment[i][4] = 0;
                    game.player.nFurnishment[i][5] = 0;
                    game.player.nFurnishment[i][6] = 0;
                    game.player.nFurnishment[i][7] = 0;
                    // Mirrors the slot's item id into nByteData at 14 plus the slot index.
                    game.player.nByteData[i+14] = game.player.nFurnishment[i][0];
                    offloadItem(game.player.nFurnishment[i][0]-1,game.player.nFurnishment[i][3],1,game.player.nFurnishment[i][1]);
                    nInBody = true;
                    break;
               }
          }
          // Both materials are always consumed, through negative counts with the item offset
          // applied.
          deleteItem(needItem[1][0] + game.player.nGoodsOffset,10,-needItem[1][1],0);
          deleteItem(needItem[2][0] + game.player.nGoodsOffset,10,-needItem[2][1],0);
          // When the base piece was not worn, one is removed from the bag and the product is added
          // there instead.
          if(!nInBody) {
               deleteItem(needItem[0][0],0,-1,needItem[0][3]);
               addGoods(nTempGoods[nGoodsSel],1);
          }
          // Marks the crafted equipment in nGoodsOff, as a buy does, when its id is in range.
          if(nTempGoods[nGoodsSel][3] < 8 && nTempGoods[nGoodsSel][0]<game.player.nGoodsOff.length) {
         	  game.player.nGoodsOff[nTempGoods[nGoodsSel][0]] = 1;
           }
          // Rebuilding the craft list refreshes nTempGoods and the total that the grid and key
          // handling use.
          nSelDetailed = 0;
          getSetTempGoods(3);
          nGoodsTotal = (short)nTempGoods.length;
          Dialog.getInstance(game).alert(game.StrWords[88], null, 2);
     }
}
