/*
 * Loads the item pictures once and draws item entities, choosing the picture by the entity's shape
 * type. Types 10 and 11 are still images, while 12, 13 and 14 are animated strips. Each animation
 * advances one frame every five draw calls for its type, and the counters belong to the instance,
 * so all entities of one type share one animation phase.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ItemSprites {

    private Image stoneImage1;
    private Image stoneImage2;
    private Image bombImage;
    private Image gemsImage;
    private Image dynamiteImage;

    private Sprite  bombSprite;
    private Sprite  gemsSprite;
    private Sprite  dynamiteSprite;

    /**
     * Frame and tick counters for each animated item; draw bumps the tick once per call, so two
     * bombs on screen make the bomb animation run twice as fast.
     */
    private byte bombFrame = 0;
    private byte bombTick = 0;

    private byte gemsFrame = 0;
    private byte gemsTick = 0;

    private byte dynamiteFrame = 0;
    private byte dynamiteTick = 0;

    public ItemSprites()
    {

        try
        {
            stoneImage1 = Image.createImage("/res/game/stone_2.png");
            stoneImage2 = Image.createImage("/res/game/stone_2.png");

            bombImage = Image.createImage("/res/game/bomb_destroy player.png");
            // Frames are a quarter of the strip's width at full height, so the bomb and dynamite
            // strips hold four frames and the gems strip two.
            bombSprite = new Sprite(bombImage,bombImage.getWidth()/4,bombImage.getHeight());

            gemsImage = Image.createImage("/res/game/gems_animation.png");
            gemsSprite = new Sprite(gemsImage,gemsImage.getWidth()/2,gemsImage.getHeight());

            dynamiteImage = Image.createImage("/res/game/dynamite_for-blast-stones.png");
            dynamiteSprite = new Sprite(dynamiteImage,dynamiteImage.getWidth()/4,dynamiteImage.getHeight());

        }
        catch (Exception e) {
            // Any load failure becomes an unchecked exception with only the original message text.
            throw new RuntimeException(e.toString());
        }

    }


    /**
     * Draws the sprite for an item entity at its screen position and advances its animation.
     */
    public final void draw( Graphics g ,Entity ent){

        int x = ent.getScreenBounds().getCenterX() ;
        int y = ent.getScreenBounds().getCenterY() ;


        if(ent.getShape().getType() == 10){

            g.drawImage(stoneImage1, x, y,Graphics.HCENTER | Graphics.VCENTER );
        }
        else if (ent.getShape().getType() ==  11 ){

            g.drawImage(stoneImage2, x, y,Graphics.HCENTER | Graphics.VCENTER );
        }
        else if (ent.getShape().getType() ==  12 ){

            // A Sprite's reference pixel defaults to its top-left corner, so stepping half a cell
            // back from the entity center centers a one-cell frame on it.
            bombSprite.setRefPixelPosition(x-Layout.cellWidth/2 , y - Layout.cellHeight/2);
            bombSprite.setFrame(bombFrame);
            bombSprite.paint(g);
            bombTick++;
            if(bombTick == 5){

                bombTick =0;
                // Toggles frames 0 and 1: after five calls frame 0 becomes 1, and after five more
                // it wraps to 0.
                if( bombFrame <=0 ){
                    bombFrame++;
                }
                else{
                    bombFrame =0;
                }

            }

        }
        else if (ent.getShape().getType() ==  13 ){

            dynamiteSprite.setRefPixelPosition(  x-Layout.cellWidth/2 , y - Layout.cellHeight/2);
            dynamiteSprite.setFrame(dynamiteFrame); dynamiteSprite.paint(g);
            dynamiteTick++;
            if(dynamiteTick ==5){

                dynamiteTick =0;
                // Cycles frames 0, 1, 2 and back to 0.
                if(dynamiteFrame < 2) dynamiteFrame++; else dynamiteFrame = 0;

            }
        }
        else if (ent.getShape().getType() ==  14 ){

            gemsSprite.setRefPixelPosition(x-Layout.cellWidth/2 , y - Layout.cellHeight/2);
            gemsSprite.setFrame(gemsFrame); gemsSprite.paint(g);
            gemsTick++;
            if(gemsTick ==5){
                gemsTick =0;
                if(gemsFrame <=0) gemsFrame++; else gemsFrame = 0;
            }
        }


    }
}
