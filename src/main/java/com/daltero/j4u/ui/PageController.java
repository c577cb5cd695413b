package com.daltero.j4u.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * custom view component which reflects the no of image,active page,control of view pager                                                                        .
 */
public class PageController extends View{
		
   //No of pages
   private int mPageCount;
   //Flag to show clicked page
   private int currentPage = 0;
   //Paint elements
   private Paint paintCircleSelected;
   private Paint paintCircleUnselected;
   private float SCALE;//Scale for getting DP values for various screen resolution.
   
   
   
   //Constructor
	public PageController(Context context,  AttributeSet attrs)
	{
		super(context, attrs);
		SCALE = context.getResources().getDisplayMetrics().density;
			
		paintCircleSelected = new Paint();
		paintCircleUnselected = new Paint();
		
		paintCircleSelected.setColor(Color.WHITE);
		paintCircleSelected.setAntiAlias(true);
		
		paintCircleUnselected.setAntiAlias(true);
		paintCircleUnselected.setColor(Color.DKGRAY);		
		
	}
   
   
   //Setter to set the page count
   public void setPageCnt(int pageCnt)
   {
       mPageCount = pageCnt;
   }
   
   //Setter to set the current page
   public void setCurrentPage( int selctedPage)
   {
       currentPage = selctedPage;        
   }
   
   //Draws one circle per page, highlighting the current page
   @Override
   protected void onDraw(Canvas canvas) 
   {        
       super.onDraw(canvas);        
       
       int width = this.getMeasuredWidth();
       
       // The first centre is shifted left by 7dp per page from the middle, and each later centre
       // moves 15dp right. With width 1080, SCALE 3 and 4 pages: 540 - 84 = 456, then 501, 546 and
       // 591, each with a 12px radius at y 12.
       float centreX = ( width / 2 ) - ( 7 * SCALE * mPageCount ) ;
       float centreY =  ( 4 * (SCALE) );
       
       for(int i = 0; i < mPageCount; i++)
       {
           // A currentPage outside 0..mPageCount-1 leaves every circle drawn unselected.
           if(i == currentPage)
               canvas.drawCircle(centreX, centreY, 4 * (SCALE), paintCircleSelected);
           else
               canvas.drawCircle(centreX, centreY, 4 * (SCALE), paintCircleUnselected);
           
           centreX = centreX + ( 15 * (SCALE) );
       }        
   }
}
