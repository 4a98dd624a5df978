package wellarel;

import javax.microedition.lcdui.Graphics;

public final class CursorController extends Cartoon 
{
        Cartoon sprite = new Cartoon();

        public CursorController() 
        {
                stage = 0;
                cursorState = 0;
                lastState = -1;
                moveStep = 2;
        }

        public final void init(int state) 
        {
                setState(2);
				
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
                // Nothing changes when the state is unchanged, so the frame counter is not reset
                // every update.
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
                        // Holding a key speeds the cursor up by 1 per call, up to CURSOR_MAX_SPEED
                        // (6).
                        cursor_speed = (byte) ((cursor_speed < CURSOR_MAX_SPEED) ? cursor_speed + 1
                                        : cursor_speed);
                } 
                else 
                {
                        // 松开按键要立即恢复正常光标速度
                        cursor_speed = 2;
                }

                // Since x and y are -1, 0 or 1, the step is the current speed, e.g. speed 4 moves
                // 4 pixels.
                int dx = x * cursor_speed;
                int dy = y * cursor_speed;

                posX = posX + dx;
                posY = posY + dy;
                // posX is the box centre and posY its bottom edge, so the limits use half the
                // width on x and the full height on y.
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
                // The bottom is held 2 pixels inside the map.
                if (posY >= GameResources.mapPixelHeight - 2) 
                {
						posY = GameResources.mapPixelHeight-2;
                }

                // 达到滚屏边界时应该使速度恢复正常
                if (GameCanvas2.autoScroll == false) 
                {
                        cursor_speed = GameCanvas2.scrollSpeed;
                }
        }
		
/**
 * All six cursor states map to picture set 0 and a 17x17 box, so states differ only by frame
 * sequence (frameIndices[state] equals state).
 */
private static byte checkPointId[]={0,0,0,0,0,0};
private static short widths[]={17, 17, 17, 17, 17,17};
private static short heights[]={ 17, 17, 17, 17, 17 ,17};
private static byte frameIndices[]={0,1,2,3,4,5};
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
						
                        GameCanvas2.alerter[GameCanvas2.currentLayer].inBattle = false;
                        Trigger.alertFlag = false;
						
						
						Actor actor;
						Enemy2 enemyer;
						Trigger trigger;
						EnemyState es;
                        
						GameCanvas2.targetX = posX;
                        GameCanvas2.targetY = posY;

                        GameCanvas2.selectedEnemy = null;
                        GameCanvas2.player.followOnly = false;
                        GameCanvas2.player.in_battle = false;
                        GameCanvas2.player.isAttack = false;
                        Panel.panel = false;

                        // 根据光标的不同状态改变其他精灵的动作状态
                        switch (this.cursorState) 
                        {
							// ATTACK, SPEED_UP and BOW fall through into one block; RUN (2) and
							// state 3 take other paths, and state 3 runs no case.
							case CURSOR_ATTACK:
								
							case CURSOR_SPEED_UP:
							case CURSOR_BOW:
							{
									
									// anchorY is the vertical middle of the cursor box (posY is
									// its bottom edge); cur_off_y below is measured from it.
									anchorY =  posY - (height >>1);
									// Targets are only looked up when navMode is nonzero and
									// baseTile is not 4; otherwise targetX/Y stay at the cursor
									// position set above.
									if(GameCanvas2.player.navMode!=0&& 
									GameCanvas2.player.baseTile!=4)
									{
									enemyer  = GameCanvas2.findEnemyAt(getBounds());
									if (enemyer!= null) 
									{
											 if (enemyer.layer != GameCanvas2.currentLayer) 
											 {
											 GameCanvas2.alerter[GameCanvas2.currentLayer].inBattle = false;
											 }
											 enemyer.inBattle = true;
											 GameCanvas2.selectedEnemy = enemyer;
											 GameCanvas2.targetX = enemyer.posX;
											 GameCanvas2.targetY = enemyer.posY;
											 GameCanvas2.currentLayer = enemyer.layer;
											 GameCanvas2.player.followOnly = true;
											 GameCanvas2.player.in_battle = false;
											 					
											 cur_off_y = enemyer.posY - anchorY;
									} 
								else if ((actor = GameCanvas2.findActorAt(getBounds())) != null) 
								{
											// A target standing on a blocked tile (blockMap value
											// 1) cannot be reached, so the player is sent to the
											// centre of a free tile, e.g. tile (3,5) gives
											// (56,88).
											if (GameResources.blockMap[actor.posX >> 4][actor.posY >> 4] == 1) 
											{
																int[] xy = MapUtil.findFreeTile(actor.posX >> 4,actor.posY >> 4);
																GameCanvas2.targetX = (xy[0] << 4)+8;
																GameCanvas2.targetY = (xy[1] << 4)+8;

																// Some actor ids override that free tile with a
																// fixed offset from the actor's own position.
																if(actor.actorId==7
																||actor.actorId==15)
																{
																		GameCanvas2.targetX = actor.posX ;
																		GameCanvas2.targetY =  actor.posY +44;
																}
																else if(actor.actorId==8&&GameResources.drugReady) 
																{  
																		GameCanvas2.targetX = actor.posX ;
																		GameCanvas2.targetY = actor.posY ;
																}
																else if(actor.actorId==6)
																{ 
																		GameCanvas2.targetX = actor.posX ;
																		GameCanvas2.targetY = actor.posY +30;
																}   
											}	else 
											{
											
																GameCanvas2.targetX = actor.posX ;
																GameCanvas2.targetY = actor.posY;
																
											}
										  
											GameCanvas2.selectedEnemy = actor;
											GameCanvas2.actorLayer = actor.layer;
											
											GameCanvas2.player.sprite.state= 0;   
											GameCanvas2.player.isAttack = true;
											Panel.panel = false;
								}
								else if ((es=GameCanvas2.findEventAt(getBounds()))!=null)
								{
									
									GameCanvas2.targetX = es.posX;
									GameCanvas2.targetY = es.posY;
									GameCanvas2.eventLayer = es.layer;
									GameCanvas2.selectedEnemy=es;
									GameCanvas2.player.sprite.state=0;
									if(((EnemyState)GameCanvas2.selectedEnemy).actorId==1)
									{
										GameCanvas2.player.isAttack = true;
										Panel.panel = false;											
									}

								}

								else if ((trigger = GameCanvas2.findTriggerAt(getBounds())) != null) 
								{
									
									 if (trigger.layer != GameCanvas2.trigLayer) 
									 {
										
										Trigger.alertFlag  = false;
									}
									
									GameCanvas2.selectedEnemy = trigger;
									GameCanvas2.targetX = trigger.posX;
									
									GameCanvas2.trigLayer = trigger.layer;
									GameCanvas2.trigIdx =trigger.getValue();

									// Only a trigger with a positive value starts the alert and
									// the attack; otherwise the player only walks to it.
									if(GameCanvas2.trigIdx>0)
									{
										GameCanvas2.targetY = trigger.posY+5;
										Trigger.alertFlag =true;
										GameCanvas2.player.isAttack = true;
										Panel.panel = false;
									}
								}
								else 
								{
											GameCanvas2.targetX = posX;
											GameCanvas2.targetY = posY;
								}
								
									
									if(sprite.state==1)sprite.state= 0;
									if(GameCanvas2.player.sprite.state==1)
									GameCanvas2.player.sprite.state= 0;

									// The view scrolls to the target before the path search, and
									// pathOffX/Y keep the final target for the player.
									GameCanvas2.scrollTo(GameCanvas2.targetX,GameCanvas2.targetY);
									GameCanvas2.player.moveState = GameCanvas2.player.
													findPath(GameCanvas2.player.posX,GameCanvas2.player.posY,
													GameCanvas2.targetX,GameCanvas2.targetY);
																				
									GameCanvas2.player.pathOffX = GameCanvas2.targetX;
									GameCanvas2.player.pathOffY = GameCanvas2.targetY;
								
								}
							}

							
								break;
								
								case CURSOR_RUN: 
								{
										// RUN needs the tile under the cursor box's middle to be
										// free; a run on a blocked tile is dropped here.
										if(!isBlocked(posX >>4,(posY-(height>>1))>>4 )
										&& GameCanvas2.player.navMode!=0) 
										{
											GameCanvas2.player.moveState = GameCanvas2.player.findPath(GameCanvas2.player.posX,GameCanvas2.player.posY,
																posX,posY-(height>>1));
																GameCanvas2.player.pathOffX = posX;
																GameCanvas2.player.pathOffY = posY;			
																GameCanvas2.player.halt();
									
											if(GameCanvas2.player.sprite.kind ==4)
											GameCanvas2.player.sprite.state=0;
											
											if(GameCanvas2.player.moveState!=0)
											{
											 // The marker sprite is placed only when a path was
											 // found (moveState not 0).
											 sprite.setup(game,-1,posX,posY, 0, frameIndices, 
															GameResources.picInfoData[actId], 5);
											}

									
										}
								}
									break;
							}


                        // Releasing key 103 here makes one press issue a single command, not one
                        // per frame.
                        game.keyReleased(103);
                }
                // With pauseMode 0 each call ends by calling move(0,0,false), resetting the speed
                // to 2 and clearing direction after any key handling.
                if (GameCanvas2.pauseMode == 0) 
                {
                        move(0, 0, false);

                        direction = 0;
                        GameCanvas2.autoScroll = true;
                }
        }
        
        public final void updateCursor() 
        {
				// Keeps the cursor box inside the visible screen, with moveStep as margin, before
				// hit tests run on its bounds.
				if (posX - moveStep - GameCanvas2.viewX -(width>>1)< 0) 
				{
					posX = GameCanvas2.viewX+(width>>1);
				}
				if (posX + moveStep - GameCanvas2.viewX +(width>>1)> GameResources.screenWidth) 
				{
					posX = GameCanvas2.viewX - (width>>1)+ GameResources.screenWidth;
				}
				if (posY - moveStep - GameCanvas2.viewY-height< 0) 
				{
					posY = GameCanvas2.viewY+height;
				}
				if (posY + moveStep- GameCanvas2.viewY > GameResources.screenHeight) 
				{
					posY = GameCanvas2.viewY + GameResources.screenHeight;
				}

					Enemy2 enemyEr=null;
					Actor actor=null;
					Trigger trigger=null;
					EnemyState event=null;	
					
					// The hit tests run in a fixed order, enemy then actor then event then trigger
					// then tile, so the first match picks the cursor state.
					if ((enemyEr= GameCanvas2.findEnemyAt(getBounds())) != null)
					{
						if (GameCanvas2.player.baseTile== 2 
						&&!GameCanvas2.player.isBlocked(enemyEr.posX>> 4,enemyEr.posY>> 4))
						setState(1);
						else 
						{
							if (GameCanvas2.player.baseTile== 1)
							setState(0);
							else setState(3);
						}
					}
					else if ((actor= GameCanvas2.findActorAt(getBounds())) != null)
					{
						if((actor.actorId==7
						||actor.actorId==6 ||actor.actorId==15)
						&&actor.state!=2)
						{
									setState(4);
						}
						else if(actor.actorId==8&&GameResources.drugReady) 
						{  
							setState(4);
						}	
						else
						setState(2);
						
					}
					else if((event=GameCanvas2.findEventAt(getBounds()))!= null)
					{
						// The event cursor is shown only when index is not -1 and state equals 1.
						if(!(event.index ==-1||event.state!=1))
						setState(4);
						else setState(2);
					}
					else if (( trigger =GameCanvas2.findTriggerAt(getBounds())) != null) 
					{
						
						if(trigger.getValue()>0
						&&trigger.armed&&trigger.linkId==-1)
						setState(4);
						else setState(3);
					}
					
					else 
					{
						if (isBlocked(posX>>4,posY>>4))
						{
							
							setState(3);
							
						} else 
						{      
							
							setState(2);
							
						}
					}
					
		// stage records how far the update got (11, 14, 15), so the printed error shows which step
		// threw.
		try 
		{
			
			seqIndex=cursorState;
			stage = 11;
			   
			// The frame count comes from the sequence picked by cursorState, so seqIndex must be
			// set first; an index out of range lands in the catch below.
			advanceFrame(GameResources.picInfoData[checkPointId[cursorState]][frameIndices[seqIndex]].length); 
			stage = 14;
			if (sprite.state == 1
				&& GameCanvas2.player.moveState!=0)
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
        private int cursorState;
        private int lastState;
        private static byte cursor_speed;
        private final static byte CURSOR_ATTACK = 0;
        
        private final static byte CURSOR_SPEED_UP = 1;
        private final static byte CURSOR_BOW =4; 
        private final static byte CURSOR_RUN = 2;
        private final static byte CURSOR_MAX_SPEED = 6;

        // 碰撞检测
        private final boolean isBlocked(int tx, int ty) 
        {
                // A tile index outside blockMap is caught and counts as blocked, so the map edge
                // acts like a wall.
                try 
                {
					byte  tileId;
					if 	((tileId=GameResources.blockMap[tx][ty])!=0)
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
	
	public static void centerCamera(boolean inAct) 
	{
		
		following=true;
		// When the player is not acting, the last cameraX/Y are only clamped again.
		if (GameCanvas2.player.isActing()) 
		{
			// 中心点在世界中的位置
			cameraX = GameCanvas2.player.posX - (GameResources.screenWidth >> 1);
			cameraY = GameCanvas2.player.posY - (GameResources.screenHeight >> 1);
		}
		// 判断是否已经超出世界边界
		if (cameraX < 0) cameraX = 0;
		// On a map narrower than the screen, the second clamp gives a negative cameraX and wins
		// over the first.
		if (cameraX + GameResources.screenWidth >= GameResources.mapPixelWidth) 
		{
			cameraX = GameResources.mapPixelWidth - GameResources.screenWidth;
		}
                
		if (cameraY < 0) cameraY = 0;
		if (cameraY + GameResources.screenHeight >= GameResources.mapPixelHeight) 
		{
			cameraY = GameResources.mapPixelHeight - GameResources.screenHeight;
                }
		GameCanvas2.viewX = cameraX;
		GameCanvas2.viewY = cameraY;
	}
	
	public  final void smoothCamera() 
	{
		// The view moves at most 10 pixels per call toward the camera; within 10 the camera snaps
		// to the view instead.
		if (GameCanvas2.viewX - cameraX > 10) GameCanvas2.viewX -= 10;
		else if (cameraX - GameCanvas2.viewX > 10) GameCanvas2.viewX += 10;
		else cameraX = GameCanvas2.viewX;

		if (GameCanvas2.viewY - cameraY > 10) GameCanvas2.viewY -= 10;
		else if (cameraY - GameCanvas2.viewY > 10) GameCanvas2.viewY += 10;
		else cameraY = GameCanvas2.viewY;
		// Once view and camera match, the cursor jumps to the player and following ends.
		if(GameCanvas2.viewY==cameraY&&GameCanvas2.viewX==cameraX)
		{
			posX=GameCanvas2.player.posX ;
			posY=GameCanvas2.player.posY ;
			following=false;

		}
	}

	public final void drawSprite(Graphics g) 
	{
                if (sprite.state == 1
				&& GameCanvas2.player.moveState!=0)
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
	private int lastDirection;

	public final  void adjustCamera() 
	{
		int ty = GameCanvas2.viewY;
		int tx = GameCanvas2.viewX;
		
                
		switch (direction) 
		{
                case 1:
                case 2:
                        // Up and down put the cursor's top at the top of the view; left and right
                        // put the cursor's right edge at the right of the screen.
                        ty = posY - heights[cursorState];
                        tx = GameCanvas2.viewX;
                        break;
                case 3:
                case 4:
                        tx = posX - GameResources.screenWidth + (widths[cursorState] >>1);
                        ty = GameCanvas2.viewY;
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

		// The view changes only if canFitAt accepts the cursor position; otherwise the clamped
		// values are dropped.
		if(GameCanvas2.player.
		canFitAt(posX, posY,width))
		{
			GameCanvas2.viewY = ty;
			GameCanvas2.viewX = tx;

		}
	}

	/**
	 * 自动卷动镜头
	 */
	public final  void scrollCamera() 
	{
		// 计算镜头在世界中的坐标
		int ty = GameCanvas2.viewY;
		int tx = GameCanvas2.viewX;

		if (direction == 1) 
		{
			// Scrolling starts when the cursor is within 48 pixels of the edge it moves toward, at
			// the cursor speed.
			if (posY - heights[cursorState]- GameCanvas2.viewY < 48)
			{// 玩家靠近顶部
				ty = ty- cursor_speed;
				tx = GameCanvas2.viewX;
			}
		} 
		else if (direction == 2)
		{
			if (Math.abs(posY-GameCanvas2.viewY-GameResources.screenHeight) < 48)
			{// 玩家靠近底部
				ty = ty + cursor_speed;
				tx = GameCanvas2.viewX;
			}
		} 
		else if (direction == 3) 
		{
			if (posX -(widths[cursorState]>>1) - GameCanvas2.viewX< 48)
			{// 玩家靠近左边
				tx = tx - cursor_speed;
				ty = GameCanvas2.viewY;
			}
		} 
		else if (direction == 4)
		{
			if (Math.abs(posX+(widths[cursorState]>>1) - (GameCanvas2.viewX + GameResources.screenWidth)) < 48) 
			{// 玩家靠近右边
				tx = tx + cursor_speed;
				ty = GameCanvas2.viewY;
			}
		} 
		else if (direction == 0 && GameCanvas2.autoScroll)
		{
			// With no key held and autoScroll on, scrolling keeps going at moveStep within 64
			// pixels of the last edge, then lastDirection resets to 0.
			if (lastDirection == 1)
			{
				if (posY - heights[cursorState] - GameCanvas2.viewY < 64) 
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
				if (Math.abs(posY-(GameCanvas2.viewY+GameResources.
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
				if (posX -(widths[cursorState]>>1) - GameCanvas2.viewX< 64)
				{// 玩家靠近左边
					tx = tx - moveStep;
				} else {
					lastDirection = 0;
				}
			} else if (lastDirection == 4)
			{
				if (Math.abs(posX+(widths[cursorState]>>1) - (GameCanvas2.viewX
								+ GameResources.screenWidth)) < 64)
				{// 玩家靠近右边
					tx = tx + moveStep;
				} else {
					lastDirection = 0;
				}
			} else {
				ty = GameCanvas2.viewY;
				tx = GameCanvas2.viewX;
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
		if (GameCanvas2.player.canMoveTo(tx, ty)) 
		{

				GameCanvas2.viewX = tx;
				GameCanvas2.viewY = ty;
		} 
		else 
		{
			GameCanvas2.autoScroll = false;
			// 停止移动
			GameCanvas2.player.stopMoving();
		}
	}

	
}
