/*
 * Draws a tile map through an off-screen image slightly larger than the view that wraps around
 * like a torus, redrawing only tile rows and columns newly exposed by camera movement and then
 * copying up to four pieces of it to the screen. drawBuffer takes the camera from game.nWorkData
 * and calls display and drawMap; m_updateBg, set by init, forces one full buffer redraw.
 * PlayerCenter eases the game's scroll position toward a point ahead of an object, drawItem
 * interleaves map decorations with sorted objects and magic effects, and the run methods paint
 * shake, flash, black and letterbox effects driven by the cnt counters.
 */
package jdev;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BufferMap {
	
	private boolean isChipModel = false;
    private int saveMapID = -1;
    
    public final int tile_H = 16;
    public final int tile_W = 16;
    public int mapWidth;
    public int mapHeight;
    private Image mapBuffer = null;
    private Graphics gMapBuffer = null;;
    private static int cameraL_Pre = 0;
    private static int cameraT_Pre = 0;
    
    private int mapBufferW = 0,mapBufferH = 0;
    short width = 0 ,height = 0 ;
    protected boolean cntShow = false;

    public static int   cameraL = 0;
    public static int   cameraT = 0;
    public static int   shakeVerticalFrame = 0;//画面抖动的帧数
    public static int   shakeVerticalOffset = 0;//画面抖动时上下的偏移量
    
    /**
     * Static and so shared by all instances; cleared by drawMap after its full redraw.
     */
    private static boolean m_updateBg = true;
    
    private Games game;
    public BufferMap(Games g)
	{
		game = g;
		width = CatDisp.decWidth; height = game.nWorkClip[3];
	}
    public void init()
    {
    	m_updateBg = true;
    	
    	cntWScreen = 0;
    	cntBlackScreen = false;
    	cntVibrate = 0;
    	cntModel = 0;
    	cntY = 0;
    	cntX = 0;
    	
    	cntBswitch = false;
    	cntBlackVaule = 0;
    }
    /**
     * Target is the object's position plus one grid cell in the direction held in nByteData[9];
     * speed is bits 10 to 15 of nObjSpeed. Beyond two cells the scroll moves full speed, otherwise
     * half speed without overshooting: with speed 8 and 16-pixel cells, 40 px away moves 8, 10 px
     * moves 4 and 3 px moves 3.
     */
    public void PlayerCenter(final XObj o){
    	final short savex = game.nTurn;
    	final short savey = game.nTurnY;
    	
    	final int speed = ((o.nObjSpeed >> 10) & 0x3F);
    	int nT_speed = (speed/2);
    	int nT_speedY = nT_speed;
    	int nRound = (o.nShortData[0] + game.nDirXY[o.nByteData[9]][0]*game.gridSize[0]);
    	if(nRound > game.nTurn){
    		if(nRound - game.nTurn > (game.gridSize[0]<<1)) game.nTurn += speed;
    		else if(nT_speed > nRound - game.nTurn) game.nTurn += (nRound - game.nTurn);
    		else game.nTurn += nT_speed;
    	}else if(nRound < game.nTurn){
    		if(nRound - game.nTurn < -(game.gridSize[0]<<1)) game.nTurn -= speed;
    		else if(nT_speed > game.nTurn - nRound) game.nTurn -= (game.nTurn - nRound);
    		else game.nTurn -= nT_speed;
    	}
    	int nRoundY = (o.nShortData[1] + game.nDirXY[o.nByteData[9]][1]*game.gridSize[1]);
    	if(nRoundY > game.nTurnY){
    		if(nRoundY - game.nTurnY > (game.gridSize[1]<<1)) game.nTurnY += speed;
    		else if(nT_speedY > nRoundY - game.nTurnY) game.nTurnY += (nRoundY - game.nTurnY);
    		else game.nTurnY += nT_speedY;
    	}else if(nRoundY < game.nTurnY){
    		if(nRoundY - game.nTurnY < -(game.gridSize[1]<<1)) game.nTurnY -= speed;
    		else if(nT_speedY > game.nTurnY - nRoundY) game.nTurnY -= (game.nTurnY - nRoundY);
    		else game.nTurnY -= nT_speedY;
    	}
    	// Compares the target with the scroll position on entry, so the view is recentred and bit
    	// 2 of bUpdate set whenever a step was taken.
    	if(nRoundY != savey || nRound != savex){
		    game.setCenter(game.nTurn,game.nTurnY, false, false);
		    game.bUpdate |= 2;
    	}
	}
    /**
     * The buffer is created once, on the first call; later size changes are not picked up.
     */
    public synchronized void drawBuffer(final Graphics g) {
    	cameraL = -game.nWorkData[6];
    	cameraT = -game.nWorkData[7];
        if (mapBuffer == null) {
        	// Two spare tiles per axis, for example a 240-pixel width gives (15 + 2) * 16 = 272.
        	mapBufferW = (width/tile_W + 2)*tile_W;
        	mapBufferH = (height/tile_H + 2)*tile_H;
            mapBuffer = Image.createImage(mapBufferW,mapBufferH);
            gMapBuffer = mapBuffer.getGraphics();
        }
        if(m_updateBg)
        {
            final int iMap = game.getSetStatus(2, 0, false);
            if (saveMapID != iMap) {
                saveMapID = iMap;
                mapWidth=(game.nWorkData[8]);
                mapHeight=(game.nWorkData[9]);
                cameraL=(-game.nWorkData[6]);
                cameraT=(-game.nWorkData[7]);
            }
            cameraL_Pre = cameraL;
            cameraT_Pre = cameraT;
        }
        if (cameraL_Pre != cameraL || cameraT_Pre != cameraT) {
            cameraL_Pre = cameraL;
            cameraT_Pre = cameraT;
        }
	    display(g);
	    g.setClip(0,0,width,height);
	}
    /**
     * Tile range currently held in the buffer; m_viewT is the screen y where the map image begins.
     */
    private static int m_prevX0,m_prevX1,m_prevY0,m_prevY1,m_viewT=0;
    /**
     * Clips to the destination rectangle and draws the whole buffer offset so buffer point (modX,
     * modY) lands at (screenX, screenY).
     */
    private void copyFromBuffer(Graphics g,int modX,int modY,int w,int h,int screenX,int screenY){
    	g.setClip(screenX, screenY, w, h);
    	g.drawImage(mapBuffer,screenX-modX,screenY-modY,0);
    }
    public void display(Graphics g) {
        drawMap(g, cameraL, cameraT);
	}
    /**
     * Tile range covers the view plus one extra tile each way, so a partly visible edge tile is
     * included.
     */
    private void drawMap(Graphics g,int camX,int camY){
    	g.setColor(0);
    	g.fillRect(0, 0, CatDisp.decWidth, CatDisp.decHeight);
    	
    	int alignedX0 = camX / tile_W;
    	int alignedX1 = alignedX0 + width/tile_W+1;
    	int alignedY0 = camY / tile_H;
    	int alignedY1 = alignedY0 + height/tile_H+1;
        if(m_updateBg) {
            m_updateBg = false;
            drawMapBuffer(gMapBuffer,alignedX0,alignedY0,alignedX1,alignedY1);
            
			m_prevX0 = alignedX0;
			m_prevY0 = alignedY0;
			m_prevX1 = alignedX1;
			m_prevY1 = alignedY1;
		}
	    // Only columns entering the range are drawn: moving from tiles 0..16 to 1..17 draws just
	    // column 17, and moving back draws column 0.
	    if (m_prevX0 != alignedX0) {
	    	int start, end;
			if (m_prevX0 < alignedX0) {
				start = m_prevX1+1;
				end = alignedX1;
			} else {
				start = alignedX0;
				end = m_prevX0-1;
			}
			
			drawMapBuffer(gMapBuffer,start, alignedY0, end, alignedY1);
			
			m_prevX0 = alignedX0;
			m_prevX1 = alignedX1;
	    }
	    if (m_prevY0 != alignedY0) {
	    	int start, end;
			if (m_prevY0 < alignedY0) {
				start = m_prevY1+1;
				end = alignedY1;
			} else {
				start = alignedY0;
				end = m_prevY0-1;
			}
			
			drawMapBuffer(gMapBuffer,alignedX0,start, alignedX1, end);
			
			m_prevY0 = alignedY0;
			m_prevY1 = alignedY1;
	    }
	    
	    // Buffer positions wrap, so the view's right or bottom edge can fall before its left or
	    // top edge in buffer coordinates.
	    int modX0 = camX % mapBufferW;
	    int modY0 = camY % mapBufferH;
        int modX1 = (width + camX) % mapBufferW;
        int modY1 = (height + camY) % mapBufferH;
        // When the view crosses the buffer edge it is split; with buffer width 272, camX 200 and
        // width 240, modX1 is 168, so 72 columns come from x 200 and 168 from x 0 placed at screen
        // x 72.
        if (modX1 > modX0) {
        	if (modY1 > modY0) {
        		copyFromBuffer(g, modX0, modY0, width, height,0,m_viewT);                		
        	}else {                		
        		copyFromBuffer(g,modX0,modY0,width,height-modY1,0,m_viewT);
        		copyFromBuffer(g,modX0,0,width,modY1,0,m_viewT+height-modY1);
        	}
	    }else {
	    	if (modY1 > modY0) {
	    		copyFromBuffer(g, modX0, modY0,width - modX1, height,0,m_viewT);
	    		copyFromBuffer(g, 0, modY0, modX1, height, width - modX1, m_viewT);
	    	}else {
	    		copyFromBuffer(g, modX0, modY0,width - modX1, height - modY1,0,m_viewT);
	    		copyFromBuffer(g, modX0, 0, width - modX1, modY1,0,m_viewT+height-modY1);
	    		copyFromBuffer(g, 0, modY0, modX1, height - modY1, width - modX1, m_viewT);
	    		copyFromBuffer(g, 0, 0, modX1, modY1, width - modX1, m_viewT+height-modY1);
	    	}
        }
    }
    /**
     * Clamps the tile range to the map, then draws each tile at its position modulo the buffer
     * size. The tile value is a bit field of nMapData shifted by mapInfo[1], masked by nMask[0]
     * and doubled; zero or a value beyond mapItem gets a black square instead.
     */
    private void drawMapBuffer(Graphics gb,int tileX0,int tileY0,int tileX1,int tileY1){
    	if (tileY0 < 0) tileY0 = 0;
		if (tileY1 > game.nMapData.length - 1) tileY1 = game.nMapData.length - 1;
		if (tileX0 < 0) tileX0 = 0;
		if (tileX1 > game.nMapData[0].length - 1) tileX1 = game.nMapData[0].length - 1;
	    int posX = 0,posY = tileY0*tile_H % mapBufferH;
	    int nm = 0;
	    for (int j = tileY0; j <= tileY1; j++) {
	        posX = tileX0*tile_W % mapBufferW;
	        for (int i = tileX0; i <= tileX1; i++) {
	            nm = ((game.nMapData[j][i] >> game.mapInfo[1]) & game.nMask[0])*2;
	            if(nm > 0 && nm <= game.mapItem.length)
	            {
	            	// The image is placed at the tile centre and index nm - 2 turns field value 1
	            	// into entry 0.
	            	game.disp.drawImg(gb,game.mapItem[nm-2],posX+(tile_W>>1),posY+(tile_H>>1),null,0,mapBufferW,mapBufferH);
	            }
	            else{
		            gb.setClip(posX,posY,tile_W,tile_H);
		            gb.setColor(0);
		            gb.fillRect(posX,posY,tile_W,tile_H);
	            }
	            posX += tile_W;
	            if (posX >= mapBufferW)
	                posX -= mapBufferW;
	        }
	        posY += tile_H;
	        if (posY >= mapBufferH)
	            posY -= mapBufferH;
	    }
    }
    
    /**
     * Walks rows from nWorkData[3] to nWorkData[5] + 5 and, within each row, columns leftward from
     * nWorkData[4] + 3 to nWorkData[2] - 3, both clamped to the map. drawObjs and magics are
     * consumed in list order and never rewound, so each is drawn once at the first cell at or
     * after its own in this walk; the lists must be sorted in the same order.
     */
    public void drawItem(Graphics g)
    {
    	if(game.nMapData == null) return;
    	int i, x, y, row, idd = 0,iddd=0;
        int x0, y0, ds = 0,ddx = game.mapInfo[10] >> 1,ddy = game.mapInfo[11] >> 1;
        XObj o;
        Magic mag;
        boolean bDraw ;
        
    	int minX = game.nWorkData[4];
		minX += 3;
		if(minX > game.nMapData[0].length - 1) minX = game.nMapData[0].length - 1;
		game.gridToPos(minX, game.nWorkData[3],game.nWorkData);
		
	    x = game.nWorkData[0] + game.nWorkData[6];
        y = game.nWorkData[1] + game.nWorkData[7];
        
        int m_minY = game.nWorkData[3];
        int m_maxY = game.nWorkData[5];
        int m_maxX = game.nWorkData[2];
        m_maxY+=5;
        m_maxX-=3;
        if(m_maxX < 0) m_maxX = 0;
        if(m_maxY > game.nMapData.length) m_maxY = game.nMapData.length;
        boolean bMagic;
        // tiles are walked row by row; sorted objects and magics up to the current cell are drawn in between
	    for (row = m_minY; row < m_maxY; row++) {
	      	x0 = x;
	  	  	y0 = y;
	  	  	for (i = minX; i >= m_maxX; i--) {
                bDraw = false;
                bMagic = false;
                // Margins let sprites partly outside the clip still be drawn: 72 px on the left
                // and right and 120 px below.
                if(x0+ddx > game.nWorkClip[0] - 72 && y0+ddy > game.nWorkClip[1]
                              && x0-ddx < game.nWorkClip[2] + 72 && y0-ddy < game.nWorkClip[3] + 120){
	  	  				bDraw = true;
	  				  	bMagic = true;
	                    ds = ((game.nMapData[row][i] >> game.mapInfo[2]) & game.nMask[1]);
	                    // Decorations are hidden while the black screen is on and on the even,
	                    // white frames of the flash.
	                    if(ds > 0 && !cntBlackScreen && (cntWScreen == 0 || cntWScreen%2==1)) {
	                    	game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][ds-1]][0],
	                    		x0,y0,game.nGameStatus[0]/2,-1,game.nWorkClip);
	                    	// A flying player is drawn again over each decoration so it stays on
	                    	// top.
	                    	if(game.player.nByteData[10] == XObj.NPC_FLY)
	                    		game.player.draw(g,game.nWorkClip);
	                    }
	                }
	  	  			while(idd < game.drawObjs.size()){
	                    o = (XObj)game.drawObjs.elementAt(idd);
	                    
	                    if(o.nByteData[1] <= row &&
	                    		(o.nByteData[1] != row || o.nByteData[0] >= i)){
	                        if(bDraw){
	                        	if(o == game.player){
	                        		// The player is skipped while nDraw is set.
	                        		if(!game.player.nDraw){
	                        			o.drawFuMo(g,game.nWorkClip);
	                        			o.draw(g,game.nWorkClip);
	                        			o.drawMagic(g,game.nWorkClip);
	                        			o.drawBiaoQing(g,game.nWorkClip);
	                        		}
	                        	}else{
	                        		o.drawHuoPing(g);
	                        		o.draw(g,game.nWorkClip);
	                        		o.drawMagic(g,game.nWorkClip);
	                        		o.drawBiaoQing(g,game.nWorkClip);
	                        	}
	                        }
	                        idd++;
	                    }
                        else break;
	  	  			}
	  	  			
	  	  			while(iddd < game.gamesData.magics.size()){
	  	  				mag = (Magic)game.gamesData.magics.elementAt(iddd);
	  	  				// An entry with nPos[3] equal to -1 is passed over and ends the magic scan
	  	  				// for this cell.
	  	  				if(mag.nPos[3] == -1){
	  	  					iddd++;
	  	  					break;
	  	  				}
	  	  				if(mag.nPos[1] <= row &&
	                    		(mag.nPos[1] != row || mag.nPos[0] >= i)){
	  	  					if(bMagic)
	  	  					mag.draw(g,game.nWorkClip);
	  	  					iddd++;
                        }
                        else break;
	  	  			}
	  	  			
                    // Each column step and row step moves the screen position by the map's
                    // projection offsets from mapInfo.
                    x0 -= game.mapInfo[6];
                    y0 += game.mapInfo[7];
	  	  		}
	  	  		
		      	x += game.mapInfo[9];
		        y += game.mapInfo[8];
	  	  	}
    }
    protected byte cntVibrate, cntModel, cntWScreen, cntY, cntX ;
    protected boolean cntBlackScreen;
    /**
     * Each call uses up one frame of cntVibrate and shifts by (getRand(3) - 1) * 3 per axis, so
     * results 0 to 2 give -3, 0 or 3; bits 1 and 2 of cntModel freeze the x or y offset. On the
     * last frame the offset is zero.
     */
    protected void runVibrate(final Graphics g)
	{
	   if(cntVibrate <= 0){cntModel = 0; return;}
	   if(cntVibrate > 0) cntVibrate--;
	   
	    if( (cntModel&1) == 0) cntX = (byte)((game.getRand(3)-1)*3);
	    if( (cntModel&2) == 0) cntY = (byte)((game.getRand(3)-1)*3);
	    
        if(cntVibrate <= 0){cntX = cntY = 0;}
        
	    g.translate(cntX, cntY);
	}
    
    /**
     * Flashes on even counts only; the counter is not decremented here.
     */
    boolean runWhiteScreen(final Graphics g)
    {
    	if(cntWScreen <= 0) {return false;}
	    if(cntWScreen%2 == 0){
	    	g.setColor(0xffffff);
	    	g.fillRect(0, 0, width, height);
	    	return true;
	    }
	    return false;
    }
    
    boolean runBlackScreen(final Graphics g)
	{   	
    	if(cntBlackScreen){
    		g.setColor(0);
	    	g.fillRect(0, 0, width, height);
	    	return true;
    	}
    	else return false;
	}
    
    /**
     * 拉幕黑屏效果
     */
    protected boolean cntBswitch;//开关
    protected short cntBlackVaule;//拉幕黑屏值
    /**
     * Bars grow by 4 per call while the switch is on, reaching 40 after ten calls, and shrink by 4
     * per call after it is turned off.
     */
    void runPullBlackScreen(final Graphics g)
	{
		if (cntBswitch)
		{
			if (cntBlackVaule < 40)
				cntBlackVaule += 4;
			g.setColor(0);
			g.fillRect(0, 0, width, cntBlackVaule);
			g.fillRect(0, CatDisp.decHeight- cntBlackVaule,
					width, CatDisp.decHeight);
		}
		else if (cntBlackVaule > 0)
		{
			cntBlackVaule -= 4;
			g.setColor(0);
			g.fillRect(0, 0, width, cntBlackVaule);
			g.fillRect(0, CatDisp.decHeight - cntBlackVaule,
							width, CatDisp.decHeight);
		}
	}
}
