/*
 * Runs a map cursor that the player moves with the direction keys and uses to give orders,
 * together with the camera that follows it. handleKeys steps the cursor through move, which speeds
 * up while keys are held and keeps the cursor on the map. On key 103, handleKeys reads cursorState
 * to choose between targeting whatever is under the cursor and pathing to the cursor tile, writes
 * the choice into shared GameState fields and starts the player's findPath. updateCursor keeps the
 * cursor inside the view, picks cursorState from what lies under it in the same lookup order, and
 * advances the cursor and destination-marker animations. scrollCamera and adjustCamera move
 * GameState.cameraX/Y from the cursor's direction and position, while centerCamera and
 * smoothCamera work through this class's own static camera target.
 */
package wellarel;

import javax.microedition.lcdui.Graphics;

public final class CursorController extends Cartoon 
{
        /**
         * Destination marker set up by the run order; updateCursor animates it and drawSprite
         * shows it only while its state is 1 and the player's moveState is nonzero.
         */
        Cartoon sprite = new Cartoon();

        public CursorController() 
        {
                stage = 0;
                cursorState = 0;
                // -1 matches no state index, so the first setState call always loads frames.
                lastState = -1;
                // A fixed 2-pixel value, used as the margin in updateCursor's view clamp and as
                // the per-call camera step when scrollCamera continues a released direction.
                moveStep = 2;
        }

        public final void init(int state) 
        {
                // setState(2) does nothing if lastState is already 2, so the same fields are
                // assigned again below to make sure they are set either way.
                setState(2);
				
                // Starting from 0, the first held-key step moves 1 pixel, because move adds 1
                // before multiplying.
                cursor_speed = 0;
                width = widths[2];
                height = heights[2];
                actId=checkPointId[2];
                
                seqIds=frameIndices;
                frames = GameResources.picInfoData[actId];
                seqIndex = 2;
        }

        private void setState(int state) 
        {
                // Frames are reloaded and frame reset only on a real change; updateCursor calls
                // this every update, so an unchanged state keeps its animation running.
                if (state != lastState) 
                {
					actId=checkPointId[state];
                    seqIds=frameIndices;
					frames = GameResources.picInfoData[actId];
                    width=widths[state];
                    height=heights[state];
                    frame=0;
                    seqIndex=state;

                    cursorState = state;
                    lastState = state;
                }
        }

        private void move(int x, int y, boolean pressed) 
        {
                if (pressed == true) 
                {
                        // Each pressed call adds 1 up to CURSOR_MAX_SPEED, giving steps of 3, 4,
                        // 5, 6, 6 pixels from the released speed of 2; handleKeys calls move once
                        // per held direction key, so two held keys each step and accelerate.
                        cursor_speed = (byte) ((cursor_speed < CURSOR_MAX_SPEED) ? cursor_speed + 1
                                        : cursor_speed);
                } 
                else 
                {
                        // 松开按键要立即恢复正常光标速度
                        cursor_speed = 2;
                }

                int dx = x * cursor_speed;
                int dy = y * cursor_speed;

                posX = posX + dx;
                posY = posY + dy;
                // posX is the cursor's horizontal centre and posY its bottom, so with width 17
                // these limits hold posX in [8, mapPixelWidth-8] and posY between 17 and
                // mapPixelHeight-2.
                if (posX < width / 2) 
                {
						posX = width / 2;
                }
                if (posY < height) 
                {
						posY=height;
                }
                if (posX + (width>>1) > GameResources.mapPixelWidth) 
                {
						posX  =GameResources.mapPixelWidth- (width>>1);
                }
                if (posY >= GameResources.mapPixelHeight - 2) 
                {
						posY = GameResources.mapPixelHeight-2;
                }

                // 达到滚屏边界时应该使速度恢复正常
                if (GameState.autoScroll == false) 
                {
                        // After scrollCamera turns autoScroll off because the camera cannot move,
                        // the speed becomes GameState.scrollSpeed, overriding both the
                        // acceleration and the reset to 2.
                        cursor_speed = GameState.scrollSpeed;
                }
        }
		
/**
 * Tables indexed by cursorState: every state uses picture set 0 and a 17x17 size, and frameIndices
 * maps each state to the sequence with its own index.
 */
private static byte checkPointId[]={0,0,0,0,0,0};
private static short widths[]={17, 17, 17, 17, 17,17};
private static short heights[]={ 17, 17, 17, 17, 17 ,17};
private static byte frameIndices[]={0,1,2,3,4,5};
        /**
         * Keys are checked up, down, left, right, so with several held the cursor steps along
         * each, and direction ends as the last one found.
         */
        public final void handleKeys() {// 移动光标

                if (game.isKeyDown(-1)
                                || game.isKeyDown(116)) 
                {
                        move(0, -1, true);

                        direction = 1;
                        lastDirection = 1;
                }
                if (game.isKeyDown(-2)
                                || game.isKeyDown(98)) 
                {
                        move(0, 1, true);

                        direction = 2;
                        lastDirection = 2;
                }

                if (game.isKeyDown(-3)
                                || game.isKeyDown(102)) 
                {
                        move(-1, 0, true);

                        direction = 3;
                        lastDirection = 3;
                }
                if (game.isKeyDown(-4)
                                || game.isKeyDown(104)) {
                        move(1, 0, true);

                        direction = 4;
                        lastDirection = 4;
                }
                if (game.isKeyDown(103)) //发送指令
                {
						
                        // Before a new target is chosen, the current layer's enemy leaves battle
                        // and the trigger alert is cleared; the branches below set them again only
                        // when the new target needs it.
                        GameState.enemies[GameState.currentLayer].inBattle = false;
                        Trigger.alertFlag = false;
						
						
						Actor actor;
						Enemy2 enemy;
						Trigger trigger;
						EnemyState es;
                        
						// The default destination is the cursor point; it stands when nothing is
						// found and when cursorState matches no case below.
						GameState.targetX = posX;
                        GameState.targetY = posY;

                        // Clears the player's previous order so chase, strike or act-on-arrival
                        // flags don't carry over.
                        GameState.target = null;
                        GameState.player.chasing = false;
                        GameState.player.striking = false;
                        GameState.player.actOnArrival = false;
                        Panel.panel = false;

                        // 根据光标的不同状态改变其他精灵的动作状态
                        switch (this.cursorState) 
                        {
							// States 0, 1 and 4 share one targeting block and state 2 paths to the
							// cursor tile; state 3, which updateCursor picks over blocked ground
							// or unusable targets, has no case, so the order only leaves the
							// resets above.
							case CURSOR_ATTACK:
								
							case CURSOR_SPEED_UP:
							case CURSOR_BOW:
							{
									
									// anchorY is the cursor's vertical centre, e.g. posY 100 with
									// height 17 gives 92.
									anchorY =  posY - (height >>1);
									// Targets are only looked up when navMode is nonzero and
									// equipment is not 4; otherwise targetX/Y stay at the cursor
									// position set above.
									if(GameState.player.navMode!=0&& 
									GameState.player.equipment!=4)
									{
									// Lookups go enemy, actor, event, trigger, the same order
									// updateCursor uses to pick cursorState, so where bounds
									// overlap the earlier kind wins and the icon matches the order
									// given.
									enemy  = GameState.findEnemyAt(getBounds());
									if (enemy!= null) 
									{
											 if (enemy.layer != GameState.currentLayer) 
											 {
											 GameState.enemies[GameState.currentLayer].inBattle = false;
											 }
											 enemy.inBattle = true;
											 GameState.target = enemy;
											 GameState.targetX = enemy.posX;
											 GameState.targetY = enemy.posY;
											 // currentLayer moves to this enemy, so the reset at
											 // the start of the next order clears this enemy's
											 // battle flag.
											 GameState.currentLayer = enemy.layer;
											 GameState.player.chasing = true;
											 GameState.player.striking = false;
											 					
											 // Keeps how far the enemy stands below the cursor
											 // centre, e.g. enemy.posY 110 against anchorY 92
											 // gives 18.
											 cur_off_y = enemy.posY - anchorY;
									} 
								else if ((actor = GameState.findActorAt(getBounds())) != null) 
								{
											// A target standing on a blocked tile (collisionGrid value
											// 1) cannot be reached, so the player is sent to the
											// centre of a free tile, e.g. tile (3,5) gives
											// (56,88).
											if (GameResources.collisionGrid[actor.posX >> 4][actor.posY >> 4] == 1) 
											{
																int[] xy = GameState.resources.findFreeNeighbor(actor.posX >> 4,actor.posY >> 4);
																GameState.targetX = (xy[0] << 4)+8;
																GameState.targetY = (xy[1] << 4)+8;

																// These overrides apply only in the blocked case:
																// kinds 7 and 15 send the player 44 px below the
																// actor (actor at (100,60) gives (100,104)), kind 6
																// sends it 30 px below, and kind 8 sends it to the
																// actor's own spot while drugActive is set.
																if(actor.kind==7
																||actor.kind==15)
																{
																		GameState.targetX = actor.posX ;
																		GameState.targetY =  actor.posY +44;
																}
																else if(actor.kind==8&&GameResources.drugActive) 
																{  
																		GameState.targetX = actor.posX ;
																		GameState.targetY = actor.posY ;
																}
																else if(actor.kind==6)
																{ 
																		GameState.targetX = actor.posX ;
																		GameState.targetY = actor.posY +30;
																}   
											}	else 
											{
											
																GameState.targetX = actor.posX ;
																GameState.targetY = actor.posY;
																
											}
										  
											GameState.target = actor;
											GameState.actorLayer = actor.layer;
											
											GameState.player.sprite.state= 0;   
											GameState.player.actOnArrival = true;
											Panel.panel = false;
								}
								else if ((es=GameState.findEventAt(getBounds()))!=null)
								{
									
									GameState.targetX = es.posX;
									GameState.targetY = es.posY;
									GameState.eventLayer = es.layer;
									GameState.target=es;
									GameState.player.sprite.state=0;
									// Only kind 1 events make the player act on arrival; others
									// are just the walk target.
									if(GameState.target.kind==1)
									{
										GameState.player.actOnArrival = true;
										Panel.panel = false;											
									}

								}

								else if ((trigger = GameState.findTriggerAt(getBounds())) != null) 
								{
									
									 // The alert drops when this trigger lies on a different layer
									 // from the last one chosen, checked before trigLayer is
									 // overwritten.
									 if (trigger.layer != GameState.trigLayer) 
									 {
										
										Trigger.alertFlag  = false;
									}
									
									GameState.target = trigger;
									GameState.targetX = trigger.posX;
									
									GameState.trigLayer = trigger.layer;
									GameState.trigValue =trigger.getValue();

									// With a value of 0 or less, targetX is the trigger's but
									// targetY stays at the cursor's posY set at the start.
									if(GameState.trigValue>0)
									{
										GameState.targetY = trigger.posY+5;
										Trigger.alertFlag =true;
										GameState.player.actOnArrival = true;
										Panel.panel = false;
									}
								}
								else 
								{
											GameState.targetX = posX;
											GameState.targetY = posY;
								}
								
									
									// Resetting state 1 to 0 hides any earlier run marker, since
									// drawSprite draws only in state 1.
									if(sprite.state==1)sprite.state= 0;
									if(GameState.player.sprite.state==1)
									GameState.player.sprite.state= 0;

									// findPath's result becomes moveState; a nonzero moveState is
									// what updateCursor and drawSprite check.
									GameState.scrollTo(GameState.targetX,GameState.targetY);
									GameState.player.moveState = GameState.player.
													findPath(GameState.player.posX,GameState.player.posY,
													GameState.targetX,GameState.targetY);
																				
									GameState.player.pathOffX = GameState.targetX;
									GameState.player.pathOffY = GameState.targetY;
								
								}
							}

							
								break;
								
								case CURSOR_RUN: 
								{
										// Runs only onto walkable ground under the cursor's
										// vertical centre, e.g. posX 40, posY 50, height 17 gives
										// tile (2,2).
										if(!isBlocked(posX >>4,(posY-(height>>1))>>4 )
										&& GameState.player.navMode!=0) 
										{
											GameState.player.moveState = GameState.player.findPath(GameState.player.posX,GameState.player.posY,
																posX,posY-(height>>1));
																// The path ends at the cursor's vertical centre,
																// while pathOffY keeps the bottom posY.
																GameState.player.pathOffX = posX;
																GameState.player.pathOffY = posY;			
																GameState.player.halt();
									
											if(GameState.player.sprite.kind ==4)
											GameState.player.sprite.state=0;
											
											// The marker is set up only when findPath gave a
											// nonzero moveState, the same condition used to
											// animate and draw it.
											if(GameState.player.moveState!=0)
											{
											 sprite.setup(game,-1,posX,posY, 0, frameIndices, 
															GameResources.picInfoData[actId], 5);
											}

									
										}
								}
									break;
							}


                        // Key 103 is passed to keyReleased after the order is handled, so this
                        // press is consumed here.
                        game.keyReleased(103);
                }
                // With keyHeld 0 each call ends by calling move(0,0,false), resetting the speed
                // to 2 and clearing direction after any key handling.
                if (GameState.keyHeld == 0) 
                {
                        move(0, 0, false);

                        direction = 0;
                        // Re-arming autoScroll once no key is held lets scrollCamera continue in
                        // lastDirection.
                        GameState.autoScroll = true;
                }
        }
        
        public final void updateCursor() 
        {
				// Each edge check includes the moveStep margin, so the cursor is pulled in just
				// before it would leave the view: with cameraX 100 and half width 8, posX 109
				// gives 109-2-100-8 = -1 and becomes 108.
				if (posX - moveStep - GameState.cameraX -(width>>1)< 0) 
				{
					posX = GameState.cameraX+(width>>1);
				}
				if (posX + moveStep - GameState.cameraX +(width>>1)> GameResources.screenWidth) 
				{
					posX = GameState.cameraX - (width>>1)+ GameResources.screenWidth;
				}
				// The top check uses the full height because posY is the cursor's bottom.
				if (posY - moveStep - GameState.cameraY-height< 0) 
				{
					posY = GameState.cameraY+height;
				}
				if (posY + moveStep- GameState.cameraY > GameResources.screenHeight) 
				{
					posY = GameState.cameraY + GameResources.screenHeight;
				}

					Enemy2 enemy=null;
					Actor actor=null;
					Trigger trigger=null;
					EnemyState event=null;	
					
					if ((enemy= GameState.findEnemyAt(getBounds())) != null)
					{
						// Over an enemy: state 1 with equipment 2 if the player can reach the
						// enemy's tile; otherwise 0 with equipment 1, else 3.
						if (GameState.player.equipment== 2 
						&&!GameState.player.isBlocked(enemy.posX>> 4,enemy.posY>> 4))
						setState(1);
						else 
						{
							if (GameState.player.equipment== 1)
							setState(0);
							else setState(3);
						}
					}
					else if ((actor= GameState.findActorAt(getBounds())) != null)
					{
						// Actors of kinds 7, 6 or 15 not in state 2, or kind 8 while drugActive,
						// give 4; other actors give 2, so an order then runs to the cursor tile
						// instead of targeting them.
						if((actor.kind==7
						||actor.kind==6 ||actor.kind==15)
						&&actor.state!=2)
						{
									setState(4);
						}
						else if(actor.kind==8&&GameResources.drugActive) 
						{  
							setState(4);
						}	
						else
						setState(2);
						
					}
					else if((event=GameState.findEventAt(getBounds()))!= null)
					{
						// An event gives 4 only when its index is not -1 and its state is 1.
						if(!(event.index ==-1||event.state!=1))
						setState(4);
						else setState(2);
					}
					else if (( trigger =GameState.findTriggerAt(getBounds())) != null) 
					{
						
						// A trigger gives 4 only when its value is positive, it is armed and its
						// linkId is -1; otherwise 3, which issues no order.
						if(trigger.getValue()>0
						&&trigger.armed&&trigger.linkId==-1)
						setState(4);
						else setState(3);
					}
					
					else 
					{
						// Empty ground gives 3 over blocked or off-grid tiles and 2 where the run
						// order can path.
						if (isBlocked(posX>>4,(posY-(height>>1))>>4))
						{
							
							setState(3);
							
						} else 
						{      
							
							setState(2);
							
						}
					}
					
		try 
		{
			
			// stage records the last step reached, so the catch print shows which advanceFrame
			// failed: 11 for the cursor, 14 for the marker, 15 when both are done.
			seqIndex=cursorState;
			stage = 11;
			   
			// Given the tables above, this is the frame count of picInfoData[0][cursorState].
			advanceFrame(GameResources.picInfoData[checkPointId[cursorState]][frameIndices[seqIndex]].length); 
			stage = 14;
			if (sprite.state == 1
				&& GameState.player.moveState!=0)
			sprite.advanceFrame(GameResources.picInfoData[checkPointId[0]][5].length);
			else sprite.state=0;
			
			stage = 15;
		}
		catch (Exception ex) 
		{
				System.out.println("update cursor err: >>>> "
				+ ex + stage
				+",cr_state:"+cursorState);
		}
				
        }
        private int stage;
        int cursorState;
        private int lastState;
        /**
         * Static, so one speed is shared by all instances; scrollCamera also uses it as its scroll
         * step.
         */
        private static byte cursor_speed;
        private final static byte CURSOR_ATTACK = 0;
        
        private final static byte CURSOR_SPEED_UP = 1;
        private final static byte CURSOR_BOW =4; 
        private final static byte CURSOR_RUN = 2;
        private final static byte CURSOR_MAX_SPEED = 6;

        // 碰撞检测
        private final boolean isBlocked(int tx, int ty) 
        {
                // A tile index outside collisionGrid is caught and counts as blocked, so the map edge
                // acts like a wall.
                try 
                {
					// Any nonzero grid value blocks here, while the actor check in handleKeys
					// looks only for value 1.
					if 	(GameResources.collisionGrid[tx][ty]!=0)
					return true; 
                } 
                catch (Exception ex) 
                {
                        System.out.println("unwalk err : "+ ",cx:"+tx+",cy:"
                                        +ty+",x:"+posX+",y:"+posY+"  mapLeng; "+GameResources.mapPixelHeight);
						 return true; 
                }
				return false;

        }
	//*********************************************************************
	//CAMERA
	//*********************************************************************

	private static int cameraX, cameraY, anchorY;
	// 视图的左上角在世界中的坐标
	
	static  boolean following;

	// 攻击目标相对光标的纵向偏移
	static int cur_off_y;
	
	/**
	 * Sets the static target and the GameState camera to the same values, so a later smoothCamera
	 * call finds them equal and ends at once; it recentres only while the player is acting,
	 * otherwise the last static values are clamped and published again.
	 */
	public static void centerCamera(boolean inAct) 
	{
		
		following=true;
		if (GameState.player.isActing()) 
		{
			// 中心点在世界中的位置
			cameraX = GameState.player.posX - (GameResources.screenWidth >> 1);
			// Centres the player, e.g. player (400,300) on a 240x320 screen gives (280,140).
			cameraY = GameState.player.posY - (GameResources.screenHeight >> 1);
		}
		// 判断是否已经超出世界边界
		if (cameraX < 0) cameraX = 0;
		if (cameraX + GameResources.screenWidth >= GameResources.mapPixelWidth) 
		{
			cameraX = GameResources.mapPixelWidth - GameResources.screenWidth;
		}
                
		if (cameraY < 0) cameraY = 0;
		if (cameraY + GameResources.screenHeight >= GameResources.mapPixelHeight) 
		{
			cameraY = GameResources.mapPixelHeight - GameResources.screenHeight;
                }
		GameState.cameraX = cameraX;
		GameState.cameraY = cameraY;
	}
	
	public  final void smoothCamera() 
	{
		// The live camera moves 10 px per call toward the static target; within 10 px the target
		// takes the live value instead, e.g. live 35 and target 0 go 25, 15, 5, then the target
		// becomes 5.
		if (GameState.cameraX - cameraX > 10) GameState.cameraX -= 10;
		else if (cameraX - GameState.cameraX > 10) GameState.cameraX += 10;
		else cameraX = GameState.cameraX;

		if (GameState.cameraY - cameraY > 10) GameState.cameraY -= 10;
		else if (cameraY - GameState.cameraY > 10) GameState.cameraY += 10;
		else cameraY = GameState.cameraY;
		// Once both axes settle, the cursor jumps to the player and following is cleared.
		if(GameState.cameraY==cameraY&&GameState.cameraX==cameraX)
		{
			posX=GameState.player.posX ;
			posY=GameState.player.posY ;
			following=false;

		}
	}

	public final void drawSprite(Graphics g) 
	{
                if (sprite.state == 1
				&& GameState.player.moveState!=0)
				 sprite.draw(g);
				    
	}

	public final void drawCursor(Graphics g) 
	{
                draw(g);
	}
	
	//*********************************************************************
	//CAMERA
	//*********************************************************************

	private int moveStep;
	/**
	 * 玩家最后指令代码 0:无指令。1:上 2:下 3:左 4:右
	 */
	private static int direction;
	/**
	 * Set along with direction but not cleared on release, so scrollCamera can continue the last
	 * scroll; only scrollCamera clears it.
	 */
	private int lastDirection;

	public final  void adjustCamera() 
	{
		int ty = GameState.cameraY;
		int tx = GameState.cameraX;
		
                
		switch (direction) 
		{
                case 1:
                case 2:
                        // Vertical keys put the cursor's top at the view's top.
                        ty = posY - heights[cursorState];
                        tx = GameState.cameraX;
                        break;
                case 3:
                case 4:
                        // Horizontal keys put the cursor's right edge at the view's right edge,
                        // e.g. posX 300, screen width 240 and half width 8 give 68.
                        tx = posX - GameResources.screenWidth + (widths[cursorState] >>1);
                        ty = GameState.cameraY;
                        break;

                }

		// 保证镜头不会超出世界边界
		if (tx < 0) 
		{
			tx = 0;
		}
		else if (tx + GameResources.screenWidth > GameResources.mapPixelWidth) 
		{
			tx = GameResources.mapPixelWidth - GameResources.screenWidth;
		}

		if (ty < 0) 
		{
			ty = 0;
		} else if (ty + GameResources.screenHeight > GameResources.mapPixelHeight)
		{
			ty = GameResources.mapPixelHeight - GameResources.screenHeight;
		}

		// The new view is applied only if player.canFitAt accepts the cursor position and width.
		if(GameState.player.
		canFitAt(posX, posY,width))
		{
			GameState.cameraY = ty;
			GameState.cameraX = tx;

		}
	}

	/**
	 * 自动卷动镜头
	 */
	public final  void scrollCamera() 
	{
		// 计算镜头在世界中的坐标
		int ty = GameState.cameraY;
		int tx = GameState.cameraX;

		// While a direction key is held, the view scrolls by cursor_speed once the cursor is
		// within 48 px of that edge, e.g. cameraY 100, posY 160, height 17 gives 43 and scrolls
		// up.
		if (direction == 1) 
		{
			if (posY - heights[cursorState]- GameState.cameraY < 48)
			{// 玩家靠近顶部
				ty = ty- cursor_speed;
				tx = GameState.cameraX;
			}
		} 
		else if (direction == 2)
		{
			if (Math.abs(posY-GameState.cameraY-GameResources.screenHeight) < 48)
			{// 玩家靠近底部
				ty = ty + cursor_speed;
				tx = GameState.cameraX;
			}
		} 
		else if (direction == 3) 
		{
			if (posX -(widths[cursorState]>>1) - GameState.cameraX< 48)
			{// 玩家靠近左边
				tx = tx - cursor_speed;
				ty = GameState.cameraY;
			}
		} 
		else if (direction == 4)
		{
			if (Math.abs(posX+(widths[cursorState]>>1) - (GameState.cameraX + GameResources.screenWidth)) < 48) 
			{// 玩家靠近右边
				tx = tx + cursor_speed;
				ty = GameState.cameraY;
			}
		} 
		else if (direction == 0 && GameState.autoScroll)
		{
			// With no key held and autoScroll on, the view keeps moving in lastDirection by
			// moveStep while the cursor stays within 64 px of that edge; leaving that band clears
			// lastDirection and ends the drift.
			if (lastDirection == 1)
			{
				if (posY - heights[cursorState] - GameState.cameraY < 64) 
				{// 玩家靠近顶部
					ty = ty - moveStep;
				} 
				else 
				{
					lastDirection = 0;
				}

			} 
			else if (lastDirection == 2) 
			{
				if (Math.abs(posY-(GameState.cameraY+GameResources.
							screenHeight)) < 64) 
				{// 玩家靠近底部
					ty = ty + moveStep;
				} 
				else 
				{
					lastDirection = 0;
				}
			}
			else if (lastDirection == 3)
			{
				if (posX -(widths[cursorState]>>1) - GameState.cameraX< 64)
				{// 玩家靠近左边
					tx = tx - moveStep;
				} else {
					lastDirection = 0;
				}
			} else if (lastDirection == 4)
			{
				if (Math.abs(posX+(widths[cursorState]>>1) - (GameState.cameraX
								+ GameResources.screenWidth)) < 64)
				{// 玩家靠近右边
					tx = tx + moveStep;
				} else {
					lastDirection = 0;
				}
			} else {
				ty = GameState.cameraY;
				tx = GameState.cameraX;
			}
		}
		// 保证镜头不会超出世界边界
		if (tx < 0) 
		{
			tx = 0;
		} else if (tx + GameResources.screenWidth > GameResources.mapPixelWidth)
		{
			tx = GameResources.mapPixelWidth - GameResources.screenWidth;
		}
		if (ty < 0) {
			ty = 0;
		} else if (ty + GameResources.screenHeight > GameResources.mapPixelHeight)
		{
			ty = GameResources.mapPixelHeight - GameResources.screenHeight;
		}

		// 镜头是否可移动
		if (GameState.player.canMoveTo(tx, ty)) 
		{

				GameState.cameraX = tx;
				GameState.cameraY = ty;
		} 
		else 
		{
			GameState.autoScroll = false;
			// 停止移动
			GameState.player.stopMoving();
		}
	}

	
}
