/*
 * Keeps a game session's live magic effects and dropped items, and runs script events against the
 * player and npcs. Magics sit in a Vector ordered by vertical pixel position: Fin_CreatMagic
 * recycles an expired entry or builds a new one, and Fin_MagicInsert places it in order.
 * ObjDownGoods pushes item records into downGoods, and the landing half of FlyCrossMap picks them
 * up through player.addObj. EventTrigger, EventTriggerAct and EventTask find actors by their
 * nByteData[13] or nByteData[8] tags, which EventTrigger type 1 sets when it spawns an npc.
 * Several event paths run their own frame loops until a condition clears.
 */
package jdev;

import java.util.Vector;

public class GamesData 
{ 
	/**
	 * Shared phase flag for FlyCrossMap: false means the next call takes off, true means it tries
	 * to land; EventTriggerAct type 4 with action 11 also sets it.
	 */
	static boolean FlyCrossMap=false; 
	/**
	 * magics is kept sorted by nPelsPos[1] by Fin_MagicInsert; downGoods holds short[5] records of
	 * {id or amount, pixel x, pixel y, item type, count}.
	 */
	protected Vector magics,downGoods=new Vector();	
	// Drop offsets: the object's own cell, then its four neighbours
	protected byte[][] nGoodsXY = {{0,0},{0,1},{1,0},{0,-1},{-1,0}};
	protected Games game;
    protected CatDisp disp;
 
	public GamesData(Games g)
	{ 		
	  game=g;
      disp = g.disp;
	}	
	/**
	 * Bits 4 to 9 of an object's nObjSpeed hold its type code; this scan picks the first magic
	 * template whose code equals magic, and falls back to template 0 when none matches.
	 */
	protected void  Fin_CreatMagic(int x,int y,int dir,int magic,int nID,XObj OB)
	{
		int nMagicID=0;
		for(int i=0;i<game.nObjItem[1].length;i++)
		{
			int idObj=game.nObjItem[1][i];
		    int nSpeed=disp.nObjSpeed[idObj];
		    if(((nSpeed>>4)&0x3f)==magic)
		    {nMagicID=i;break;}
		}			
		// An entry with nPos[3]<0 is expired; the first one found is taken out, re-armed and
		// inserted again, so only one new Magic is built when no expired entry exists.
		boolean bReused=false;
		for (int a=0;a<magics.size();)
		{
			Magic mag=(Magic)magics.elementAt(a);
			if (mag.nPos[3]<0)
			{
				// Removing before setBullet matters because setBullet can move the magic, and
				// Fin_MagicInsert must then put it back at its new sorted place.
				magics.removeElementAt(a);
				bReused=true;
				int id=game.nObjItem[1][nMagicID];
				short[][] nDraw=disp.nObjPos[id];
			    int nSpeed=disp.nObjSpeed[id];
			    mag.setBullet(x,y,nDraw,nSpeed,magic,dir,nID,OB,a);				
				Fin_MagicInsert(mag, true);	
				break;
			} 
            else
			  a++;
		}			
		if (!bReused)
		{
			Magic magobj = new Magic(game);
			int id=game.nObjItem[1][nMagicID];
			short[][] nDraw=disp.nObjPos[id];
			int nSpeed=disp.nObjSpeed[id];
			magobj.setBullet(x,y,nDraw,nSpeed,magic,dir,nID,OB,magics.size()+1);			
			Fin_MagicInsert(magobj, true);	
		}
	}	
	public void FlyCrossMap(byte dir) {
		// Any of the listed game states, or player state 6 or 9, blocks the jump.
		int ns=game.getSetStatus(2, 0, false);
		if(ns==1||ns==10||ns==13||ns==14||ns==24||
				ns==25||ns==26||ns==27||ns==28||
				ns==29||ns==30||ns==31||ns==35)
			return;
		if(game.player.nByteData[10]==6||game.player.nByteData[10]==9)
			return;
		game.player.nByteData[6] = 0;
		// Take-off: counts the attempt, clears nByteData[22] and starts action 11; the flag flips
		// at the end, so the next call lands.
		if (!FlyCrossMap) {
			game.player.TryFlyTime++;
			game.player.nByteData[22]=0;
			game.player.setAction(dir,dir,11);			
		}else{  
		short nx,ny;
		short[] np=game.getNewPos(game.player.nShortData[0], game.player.nShortData[1], 
				game.player.nByteData[22], game.player.nByteData[9]);  
		nx=np[0]; ny=np[1];
		// isKey stays true only around the passAble probe. A blocking object returns before the
		// flag flip, so the player stays airborne and the next call tries to land again.
		game.isKey=true;
	    XObj obj=game.passAble(nx, ny, game.player.nObjSpeed>>16 & 0xff,  
				game.player.nObjSpeed>>24 & 0xff, game.player, true, null, 3);
		if(obj!=null) {
			game.isKey = false; 
			return;
		}
		game.isKey = false;
		// Landing restores nByteData[22] from nByteData[32] and sweeps downGoods for items under
		// the player.
		game.player.nByteData[22] = game.player.nByteData[32];
		game.player.setAction(dir,dir,0);
		 
		for(int i=0;i<downGoods.size();i++)
		{
		    short[ ] C_Goods=(short[])downGoods.elementAt(i);    			
    		short[ ] rectA=new short[4];
    		// The pickup box is 15 pixels square, centred on the item: an item at (100,60) tests
    		// the rectangle 93,53 to 107,67.
    		rectA[0]=(short)( C_Goods[1] - 7 );
    		rectA[1]=(short)( C_Goods[2] - 7); 
            rectA[2]=(short)( C_Goods[1] + 7 ); 
            rectA[3]=(short)( C_Goods[2] + 7); 
    		 				
    		if(game.player.hitObj(rectA))
    		{
                boolean GetSomething=true;
				if(GetSomething) 
					GetSomething=game.player.addObj(C_Goods[0],C_Goods[3],C_Goods[4],true);
				
                if(GetSomething)
                  downGoods.removeElementAt(i--);
   		    }
 		 
		}  
		}
		FlyCrossMap = !FlyCrossMap;
	}	
    public boolean Fin_UsedSkill(XObj o,byte[] ns,byte dir)
	{
	// Skills fire only when AnswerAttack allows it and the actor is in state 0, 1, 4 or 7. Past
	// those checks every skill code, known or not, returns true.
	if(!game.player.AnswerAttack())
       return false;
    if(o.nByteData[10]!=0&&o.nByteData[10]!=1
    		&&o.nByteData[10]!=4
    		&&o.nByteData[10]!=7)
    	return false;
	switch(ns[3])
	{
		case 10:
				// Block time and count grow with skill level nSkill[1][1]: level 3 gives 3*4+15=27
				// time and 5 blocks.
				o.GeDangTime=(byte)(o.nSkill[1][1]*4+15);
				o.GeDangCount=(byte)(o.nSkill[1][1]+2);	
				o.setAction(dir,dir,20);			
			break;
		case 9: 
				o.setAction(dir,dir,43);
			break; 
		case 27: 
				o.xuLiTime=25;		
				o.setAction(dir,dir,10);
			break; 
		case 14:		
				o.setAction(dir,dir,14);
			break; 
		case 22:		
				o.setAction(dir,dir,6);
			break; 
		case 18:		
				o.setAction(dir,dir,13);
			break; 
		case 20:	 
				o.setAction(dir,dir,15);
			break; 
		case 16:				
				o.setAction(dir,dir,16);
			break; 
		case 13:			
				o.setAction(dir,dir,40);
			break;
		case 17:		
				o.setAction(dir,dir,42);
			break;
		case 11:		
				o.fanJiTime=30;
				o.setAction(dir,dir,24);
			break; 
		case 12:		
				o.shouHuType=1;
				o.setAction(dir,dir,41);
			break;					
		case 15:			
				o.shouHuType=2;
				o.setAction(dir,dir,41);
			break; 
		case 19:				
				o.shouHuType=3;
				o.setAction(dir,dir,41);
			break;	
		
		default:
			return true;
	}	 
	return true;
	}	
	public boolean Fin_MagicInsert(Magic mag,boolean Initialize)
	{
	// Initialize true skips the nPos[11]==0 check, but an expired magic (nPos[3]<0) is never
	// inserted.
	if((!Initialize&&mag.nPos[11]==0)||mag.nPos[3]<0)
		return false;
	else 
	{
		if(magics.size()==0)
		    magics.addElement(mag);
		else
		{
			// Keep magics sorted by vertical pixel position (binary search)
			int py=mag.nPelsPos[1];
	        // The search keeps the y of entry bi below py and the y of entry ei above it. With ys
	        // [10,20,30] and py=25: mi=1, 20<25 so bi=1, then ei-bi=1 stops the loop and the
	        // insert goes to index 2, giving [10,20,25,30]. An equal y inserts after the match.
	        int bi=0,ei=magics.size()-1;
		    int mi=(bi+ei)/2;
			if(py<=((Magic)magics.elementAt(bi)).nPelsPos[1])
			  magics.insertElementAt(mag,bi);
			else if(py<((Magic)magics.elementAt(ei)).nPelsPos[1])
			{
				while(ei-bi>1)
				{	
					int py0=((Magic)magics.elementAt(mi)).nPelsPos[1];
					if(py==py0)
					   {bi=mi;break;}
				    else if(py >py0) 
					   bi=mi;
				    else 
					   ei=mi;
				   mi=(bi+ei)/2;
				}
			  magics.insertElementAt(mag,bi+1);
			}
			else
			  magics.insertElementAt(mag,ei+1);
		}		
		return true;
	}
	} 
	void offsetPos(XObj o,byte dir){		
		boolean nstop=false;
		// Searches up to one screen width of cells along dir. Step 0 is the object's own cell.
		// Once a forward cell fails, only cells behind it are tried. The first standable cell wins
		// and its pixel position is recomputed. If none is found, nothing changes.
		for(int i=0;i<CatDisp.decWidth/game.gridSize[0];i++) 
		{
		// The byte casts wrap large offsets. Negative or too-large results are rejected by
		// isStand's bounds check.
		byte x=(byte)(o.nByteData[0]+Games.nDirXY[dir][0]*i);
		byte y=(byte)(o.nByteData[1]+Games.nDirXY[dir][1]*i);		
		if(!nstop&&isStand(x,y,o)) 
			{o.nByteData[0]=x;o.nByteData[1]=y;game.gridToPos(o.nByteData[0],o.nByteData[1],o.nShortData);break;}		
		else
		{			
			nstop=true; 
			x=(byte)(o.nByteData[0]-Games.nDirXY[dir][0]*i);
			y=(byte)(o.nByteData[1]-Games.nDirXY[dir][1]*i);
			if(isStand(x,y,o))
				{o.nByteData[0]=x;o.nByteData[1]=y;game.gridToPos(o.nByteData[0],o.nByteData[1],o.nShortData);break;}
		} 
		} 
	}
	boolean isStand(byte x,byte y,XObj obj){
		if (x<0||x>=game.nMapData[0].length||y<0||y>=game.nMapData.length) return false;
		// A cell is standable only if its tile index doubled is at least 2 and the low nibble of
		// mapItem[nm-1] is zero. It must also not overlap the nDefRect box of any other on-screen
		// object that has draw data.
		int nm=2*((game.nMapData[y][x]>>game.mapInfo[1])&game.nMask[0]);
		if(nm<2||(game.mapItem[nm-1]&0x0f)!=0) return false;		
		short[] C_nTempShort = new short[2];
		game.gridToPos(x,y,C_nTempShort);
		short[] rect ={(short)(C_nTempShort[0]+obj.nDefRect[0]),
				       (short)(C_nTempShort[1]+obj.nDefRect[1]),  
				       (short)(C_nTempShort[0]+obj.nDefRect[2]),
				       (short)(C_nTempShort[1]+obj.nDefRect[3])};
		for(int i=0;i<game.drawObjs.size();i++)
		{
			XObj o=(XObj)game.drawObjs.elementAt(i);
			if(o.bScreen&&o!=obj&&o.hitObj(rect))
			  if(o.nDrawPos!=null) return false;
		}
		return true;
	}	  
	void AddEspecial(XObj o,byte nu,byte nlevel){} 
	/**
	 * Returns 1 for skill ids 0, 4, 6 and 13, and 0 for all others.
	 */
	byte SkillType(byte id){
	   boolean result=false;
	   switch(id)
	   {
	     case 0:
	     case 4:
	     case 6:
	     case 13:  
		    result=true;
		   break;
	   }
	   return (byte)(result ? 1 : 0);
	}
	void ObjDownGoods(XObj o){
		byte downtime=1;
		byte total=0;
		short[] C_nTempShort = new short[2];
		// downtime ends as 1 in every branch, so at most one drop is made, at offset nGoodsXY[0]
		// (the object's own cell). The getRand(50) call still advances the random sequence.
		if(o.nByteData[24]==3)
			downtime=1;
		else if(game.getRand(50)<=2) 
			downtime=1;
		 
		for(int i=0;i<downtime&&total<5; i++) 
		{
			int rand=game.getRand(100);
			int px=o.nByteData[0]+nGoodsXY[total][0];
			int py=o.nByteData[1]+nGoodsXY[total][1];			
			// A candidate cell is skipped if it is off the map, if its object layer holds a
			// type-10 object, or if its tile is not standable.
			if (px<0||px>=game.nMapData[0].length||py<0||py>=game.nMapData.length) continue;
			
			int nm=2*((game.nMapData[py][px]>>game.mapInfo[1])&game.nMask[0]);
			int nmNd=((game.nMapData[py][px]>>game.mapInfo[2])&game.nMask[1]);
			if(nmNd>0) 
			{
				int nSpeed=disp.nObjSpeed[game.nObjItem[0][nmNd-1]];
				if(((nSpeed>>4)&0x3f)==10)
					continue;
			} 
			if(nm<2||(game.mapItem[nm-1]&0x0f)!=0) continue;
			
			short[] C_Goods=new short[5];
			// The roll picks a slot: up to 25 is money (nByteData[14]), then slots 15, 16, 17, 18
			// and 19 for rolls up to 40, 45, 85, 95 and above. An empty slot (<=0) means no drop.
			if(rand<=25)
	        {
		       if(o.nByteData[14]<=0)
                  continue;			   
		       C_Goods[3]=4;
		       // The amount scales with the roll: slot value 3 and roll 12 give 1+(3*10*12)/12=31.
		       C_Goods[0]=(short)(1+(o.nByteData[14]*10*rand)/12);		       
			}
			else if(rand<=40)
	        {
		       if(o.nByteData[15]<=0)
                  continue;			   
		       // Slot values are stored plus one, so the item id is value-1. Values below
		       // nGoodsOffset2+1 get type 0, and otherwise 6 or 7 by the 128 split.
		       if(o.nByteData[15]<game.player.nGoodsOffset2+1){
		           game.getRand(100);  
		              C_Goods[3]=0;
		       } else if(o.nByteData[15]<128) 
                       C_Goods[3]=6; 
                  else 
                      C_Goods[3]=7;
               C_Goods[0]=(short)(o.nByteData[15]-1);			   
			}
			else if(rand<=45)
            {	
		       if(o.nByteData[16]<=0)
                  continue;			   
		       if(o.nByteData[16]<game.player.nGoodsOffset2+1){
		           game.getRand(100);
		              C_Goods[3]=0; 
		       } else if(o.nByteData[16]<128) 
                       C_Goods[3]=6; 
                  else 
                      C_Goods[3]=7;
               C_Goods[0]=(short)(o.nByteData[16]-1);

            }
			else if(rand<=85)  
            {
		        if(o.nByteData[17]<=0)
                  continue;	
  		        C_Goods[3]=5;
		        C_Goods[0]=(short)(o.nByteData[17]-1);
            }
			else if(rand<=95)
	        {
		       if(o.nByteData[18]<=0)
                  continue;			   
  		       C_Goods[3]=5;
               C_Goods[0]=(short)(o.nByteData[18]-1);
	        }
			else 
            {
		       if(o.nByteData[19]<=0)
                  continue; 
		       C_Goods[3]=5;
		       C_Goods[0]=(short)(o.nByteData[19]-1);
		    }
			total++;
			game.gridToPos(px,py,C_nTempShort);
			C_Goods[1]=C_nTempShort[0];
			C_Goods[2]=C_nTempShort[1];			    
			C_Goods[4]=1;
 			// Pixel position and count 1 complete the record read later by the FlyCrossMap pickup.
 			downGoods.addElement(C_Goods);
		}
	}
	boolean GoodsCounter(int id,int type,int num,boolean changeitem){
        boolean result=true;
   	    // Types above 7 stack: the slot count changes only when the first unit arrives (held count
   	    // <=0) or the last leaves (count+num<=0). Lower types use one slot per item, and num 0
   	    // counts as a removal.
   	    if(type>7)
	    {
	      if (num>0){
            if (game.player.nArrayGoods[id][2]<=0)
	          game.player.nCurrentTotal++;
          }
	      else if(num<0)
	        {
	          if (game.player.nArrayGoods[id][2]+num<=0)
	            game.player.nCurrentTotal--;
	        }	      
      	}
	    else
	    {
	      if (num>0)
  	        game.player.nCurrentTotal++;
	      else
	        game.player.nCurrentTotal--;	      
	    }
	    // On overflow, unless changeitem is set, the capacity-raising send is tried once while
	    // nSMSData[0] is 0. The flag is set before the call, so a failed send is not retried.
	    // Success adds 14 slots and keeps the item. Otherwise the total is clamped back and false
	    // refuses it.
	    if (game.player.nCurrentTotal>game.player.nGoodsTotal&&!changeitem){
	      if(disp.nSMSData[0]==0)
	      {
	    	  disp.nSMSData[0]=1;
	    	  if(game.Fin_SMSSend(4," IF5",1,-1))
	    	  {
	    	    game.player.nGoodsTotal+=14; 
	    	    return true;
	    	  }
	      }
	      game.player.nCurrentTotal=game.player.nGoodsTotal;
	      return false;	}     
			 
  	    return result;
	}	 
	void EquipSkill(XObj o,int id,int nVal){
		  // Only skill id 2 has an effect: it resets entries 8 and 2 of its nSkillData record.
		  // Other ids are ignored.
		  if(id==2){
		   game.disp.vecGetSetData(game.disp.nSkillData, id, 8, 0, null, false);
		   game.disp.vecGetSetData(game.disp.nSkillData, id, 2, 0, null, false);
		   }
	}
	void EventTrigger(int id,int type,byte posx,byte posy){
		// Actor lookup: id 1 is the player and id>1 is the first drawn npc whose nByteData[13]
		// equals id. Id 0 or no match leaves ob null, and cases 2 and 3 then do nothing.
		XObj ob=null; if(id>1)
		  for (int a=0;a<game.npcs.size(); a++)
		    if (((XObj)game.npcs.elementAt(a)).nDrawPos!=null)
		    	if (((XObj)game.npcs.elementAt(a)).nByteData[13]==id){
		    		ob =(XObj)game.npcs.elementAt(a);
		    		break;
		    	} 
		if(id==1) ob =game.player;
		switch(type){
		  // Type 0 teleports the player to a grid cell and refreshes its pixel position.
		  case 0:
			  game.player.nByteData[0] =posx;	       
			  game.player.nByteData[1]=posy; 
			  game.gridToPos(posx, posy, game.player.nShortData); 
		   break;
		  case 1:
			  XObj objT = new XObj(game);
	    	  // Type 1 spawns an npc from template id. Its posx becomes the nByteData[13] tag that
	    	  // later lookups match, and its posy becomes the nByteData[8] task tag used by
	    	  // EventTask.
	    	  int idObj=game.nObjItem[1][id];
    		  int nSpeed=disp.nObjSpeed[idObj];
	    	  short[][]nDraw=disp.nObjPos[idObj];		     
	    	  // Objects with draw data init as drawn, except those of type code 50.
	    	  if(nDraw!=null&&((nSpeed>>4)&0x3f)!=50) 
	    	    objT.init(true);
	    	  else
	    	    objT.init(false);
			  objT.setData(0, 0,nDraw, nSpeed,0,idObj);
			  game.npcs.addElement(objT);			  
	    	  objT.nByteData[8]=posy;	 
	    	  objT.nByteData[13]=posx; 
		   break;
		  case 2:
			  if(ob==null) break;
			  // Slots 2 and 3 are set alongside 0 and 1, so the moved actor also treats the new
			  // cell as its reference position.
			  ob.nByteData[0] =posx;
			  ob.nByteData[2] =posx;
			  ob.nByteData[1] =posy;
			  ob.nByteData[3] =posy;
			  game.gridToPos(posx, posy, ob.nShortData);       
		   break;
		  case 3:
			  if(ob==null) break;
			  ob.setLevel(posx, posy,  0, false);
		      ob.setAction(0, 0,  0); 
		   break; 
		}
	}
	void EventTriggerAct(int id,int type,byte posx,byte posy){
		// Same actor lookup as EventTrigger: id 1 is the player, and id>1 is the first drawn npc
		// with nByteData[13]==id.
		XObj ob=null;
		if(id >1)
		  for (int a=0;a<game.npcs.size();a++)
		    if (((XObj)game.npcs.elementAt(a)).nDrawPos!=null)
		    	if (((XObj)game.npcs.elementAt(a)).nByteData[13]==id){
		    		ob =(XObj)game.npcs.elementAt(a);
		    		break;
		    	} 
		if(id==1) ob =game.player;
		switch(type){
		  case 0:
			  // Type 0 sends the actor walking to posx,posy. The player's fly flag is raised when
			  // actor tag 1 is in state 11.
			  if(ob.nByteData[13]==1)
			     if(ob.nByteData[10]==11)
			        game.player.isfly=true;
			  game.bActivity = true;  
			  game.gameshare.aiAutoMove(ob, posx, posy);    
		   break;
		  case 1:
			  game.bActivity = true; 
			  if(id>1) 
			  {game.ScreenCenter = true; ob.center=true;}
			  boolean nPass;
			  // Run the scene until no one is still walking
			  do{
				game.nGameStatus[0]++;
				nPass=false;
				for(int a=0;a<game.npcs.size();a++){
					XObj oTem=(XObj)game.npcs.elementAt(a);
				    if(oTem.nDrawPos!=null) 
				     if(oTem.npcPath.size()!=0||oTem.nByteData[10]==1){
				       nPass=true;
				       break;
				     }
				}
				if(game.player.npcPath.size()==0) {
		    	if(game.player.nByteData[10]==1) nPass=true;
				} else nPass=true;
				if(nPass)game.gameshare.runDynamic(false, false);
			  }while(nPass);				
			  for (int a=0;a<game.npcs.size();a++) {
					XObj oTem=(XObj)game.npcs.elementAt(a);
				    if(oTem.nDrawPos!=null)
				    	oTem.center=false;
				}
			  game.player.center=false;
			  game.player.isfly=false;
			  game.bUpdate |= 2;
			  disp.sleep(50); 
			  disp.update();
			  game.ScreenCenter =false;
		      game.bActivity=false;
		   break;
		  case 2:
			  { 
			   if(ob!=null)
			   { 
			   // Type 2 plays action posy in direction posx and waits for it to finish. Frames
			   // keep running while the actor still holds that action or any magic has nPos[3]
			   // other than -1. The start with bEnableMagic false forces at least one frame. The
			   // saved direction and state are then restored.
			   int saveStatusDir =ob.nByteData[9];
			   int saveStatus = ob.nByteData[10];
			   game.bActivity = true;
			   ob.nKeepAction = false; 
  			   ob.setAction(posx, posx, posy);
	           boolean bEnableMagic =false;
			   while ((ob.nByteData[10] == posy&&ob.nKeepAction==false) ||!bEnableMagic) {
				   bEnableMagic = true;
			    for (int i = 0; i <magics.size(); i++) 
		    	if (((Magic) magics.elementAt(i)).nPos[3] != -1) 
		          {
				   bEnableMagic = false;
				   break;
		          }
					game.gameshare.runDynamic(true, false);
			}
			game.bActivity = false;
  			ob.nKeepAction = false;  
  	        ob.setAction(saveStatusDir, saveStatusDir, saveStatus);
            disp.sleep(20); 
	        disp.update();
			   }
		      break;
			  } 
		  case 3:
			  { 
			   short[] C_nTempShort = new short[2];
			   game.gridToPos(posx, posy, C_nTempShort);
			   // Type 3 fires the magic with type code id at the given cell, with direction 0, tag
			   // 80 and no owner.
			   Fin_CreatMagic(C_nTempShort[0], C_nTempShort[1],  0, id, 80, null);
			break;
			  } 
		  case 4:
			  if(ob!=null)
			  { 
			   ob.setAction(posx, posx, posy);
			   // Action 11 arms the landing half of FlyCrossMap. An actor whose state becomes 5 is
			   // marked dead through nByteData[46]=7 and the shared XObj.death flag.
			   if(posy==11) FlyCrossMap=true;
			   ob.nKeepAction = false; 	
		       if(ob.nByteData[10]==5) 
		        {
		    	  ob.nByteData[46] =7;
		          XObj.death = true; 
		        } 
			  }
			  break;
		  case 5: 
	         // Type 5 sets screen effects: id 0 sets vibration and its mode, and id 1 turns the
	         // black screen on only when posx is 1.
	         if(id==0) {
	          game.bufferMap.cntVibrate = posx;
	          game.bufferMap.cntModel = posy;}
	         if(id==1)
	         if(posx==1)
   	         game.bufferMap.cntBlackScreen = true; 
	         else
	         game.bufferMap.cntBlackScreen = false;
		   break;
		  case 6:
              if(posx==1) game.player.nDraw = true; else game.player.nDraw = false; 
       		  if(posy==1) game.player.nDrawUI = true; else game.player.nDrawUI = false;
		   break; 
		  case 7:  
	          // Script sound and channel numbers are one-based, so both are shifted down by one.
	          disp.playSound(posx-1, posy-1);
		   break;  
		}
	}
	void EventTask(XObj obj,int iType,int iTask,int iValue,int icheck){
		switch(iType) {
		  case 0:
		  // Type 0 sets or clears the task marker over npcs tagged iTask. A value below 5 picks
		  // that frame of the first type-53 object, falling back to template 0.
		  for (int a=0;a<game.npcs.size();a++) {
			 XObj k=(XObj)game.npcs.elementAt(a);
			 if (k.nDrawPos!=null){
				 if(k.nByteData[8]==iTask) {
				 if(iValue<5) {
					int nBiaoJiID=0;
					for(int i=0;i<game.nObjItem[1].length;i++)
					{
					 int idObj=game.nObjItem[1][i];
					 int nSpeed=game.disp.nObjSpeed[idObj];
					 if(((nSpeed>>4)&0x3f)==53){nBiaoJiID=i;break;}
					}					   
					k.nMagicPos = game.disp.nObjPos[game.nObjItem[1][nBiaoJiID]][iValue]; 
				 } else {
					k.nMagicPos = null;
				 } 
				 }
			 }
			 } 
            break;
		  case 1:
			  // Accepting a task (value 1) runs two modal loops at 50 ms per frame: first the
			  // NpcTask dialog until nTaskType returns to -1, then element 0 of nother, cast to
			  // NpcMap, until nTaskMap is -1.
			  if(iValue==1){
               game.nTaskType=(byte)iTask;
               game.nTaskMap=-1;
               disp.nSaveStatus=4;
               if(game.nother.size()==0){
                 GameUI.nDrawClass=3;
                 game.nother.addElement(new NpcTask(game));                  
               } 
               while(game.nTaskType!=-1) {  
                game.nGameStatus[0]++;      
                int nKey=disp.getKey();
                int np=disp.getPointer(0);     
			    disp.clearPointer();				 
			    ((NpcTask)game.nother.elementAt(0)).doKey(nKey,9,np);
				disp.update();
			    disp.sleep(50); 
               }
               while(game.nTaskMap!=-1){
            	 game.nGameStatus[0]++;     
                 int nKey=disp.getKey();
                 int np=disp.getPointer(0);     
			     disp.clearPointer();				 
			     ((NpcMap)game.nother.elementAt(0)).doKey(nKey,10,np);
 				 disp.update();
 			     disp.sleep(50); 
              }
              // An accepted task starts with current progress: kind 1 counts the item offset by
              // nGoodsOffset, kind 3 uses the flagged ItemAmount count, and any other kind starts
              // at 0.
              if(game.nGameTask[iTask][0]==1){
	          if(game.nGameTask[iTask][1]==1) 
		         {
		          game.nGameTask[iTask][4]=game.ItemAmount(
		        	 game.nGameTask[iTask][2]+game.player.nGoodsOffset, false,false);
		          game.Fin_GameTask(iTask); 
		         }
		       else if(game.nGameTask[iTask][1]==3) 
		         { 
		           game.nGameTask[iTask][4]=game.ItemAmount(
		        		 game.nGameTask[iTask][2], true,true);
		           game.Fin_GameTask(iTask);
		       }
		       else
		       game.nGameTask[iTask][4]=0;
	          } 
			  }
	          else
	          game.nGameTask[iTask][0]=(byte)iValue; 
             break;
		  case 3:	 
		      // Progress is added only while the task state is 1 or 2, and Fin_GameTask then
		      // checks it.
		      if(game.nGameTask[iTask][0]==1||game.nGameTask[iTask][0]==2) {
			  game.nGameTask[iTask][4]+=iValue;
			  game.Fin_GameTask(iTask);
		      }
  		     break; 
		  case 5:
	          if(game.nGameTask[iTask][0]==1||game.nGameTask[iTask][0]==2) {	
		         int nBiaoJiID=0;
				 for(int i=0;i<game.nObjItem[1].length;i++)
				 {
				   int idObj=game.nObjItem[1][i];
				   int nSpeed=game.disp.nObjSpeed[idObj];
				   if(((nSpeed>>4)&0x3f)==53){nBiaoJiID=i;break;}
				 }					   
	             // Item tasks (kind 1 or 3) show frame 4 when CheckObj passes and frame 3
	             // otherwise. Other kinds show frame state+2, so state 1 shows frame 3 and state 2
	             // shows frame 4.
	             if(game.nGameTask[iTask][1]==1||game.nGameTask[iTask][1]==3){		  
			      if(game.player.CheckObj(icheck, iValue, game.nGameTask[iTask][3]))
			        obj.nMagicPos = game.disp.nObjPos[game.nObjItem[1][nBiaoJiID]][4]; 
		          else
				    obj.nMagicPos = game.disp.nObjPos[game.nObjItem[1][nBiaoJiID]][3]; 
	             }
	             else
				   obj.nMagicPos = game.disp.nObjPos[game.nObjItem[1][nBiaoJiID]][game.nGameTask[iTask][0]+2]; 			 	
	          } 
	          break; 
		  case 6:
		      if(iValue==1) 
			    game.nGameTask[iTask][0]=1;
			  else
	            game.nGameTask[iTask][0]=(byte)iValue;  		  
	          break;		
		  case 7: 
              // Emote ids are stored plus one. Task 1 targets the player; any other value targets
              // the first drawn npc whose nByteData[8] matches.
              if(iTask==1) 
  	            game.player.biaoQingId=(byte)(iValue+1);  
              else
              for (int a=0;a<game.npcs.size();a++) {
			     XObj k=(XObj)game.npcs.elementAt(a);
			     if (k.nDrawPos!=null)
				   if(k.nByteData[8]==iTask) {	
					k.biaoQingId=(byte)(iValue+1);  
                    break; }}
			break;
		}	 
	}
}
