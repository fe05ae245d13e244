/*
 * Draws a line-and-bar chart in an applet from its parameters, with an optional right-hand axis,
 * stacked bar groups and an optional data table under the plot. init parses every parameter once,
 * turns values into running totals in sum mode, finds the value range and rounds it to tick steps
 * through scaling; it must run before DrawGraph, which reads those fields. DrawGraph renders the
 * whole chart into an offscreen image or a printer Graphics, calling prot for every series point
 * and table for every cell, and paint only copies that image. The run thread, the resize listener
 * and the mouse listener all trigger redraws; clicks also print or lay highlights over the current
 * image until the next full redraw.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

public class Graph_View extends Applet implements Runnable {
	int YYMAX,XXMAX;                    // 領域の大きさ
	int Xmag1,Xmag2,Ymag1,Ymag2;        // グラフ用の外が枠の余白サイズ
	int XXmag1,XXmag2,YYmag1,YYmag2;    // 領域の外の余白サイズ
	int YMAX,XMAX,YMAX2,XMAX2;          // グラフの大きさ YMAXとYMAX2で2軸
	int YBORD;								// 表が書き出される部分上端
	int horizon;                        // 目盛のゼロの部分のy座標
	int FONTSIZE;
	int columns;                        // 縦軸のデータ数
	int rows;                           // 横軸のデータ数
	/**
	 * A nonzero status paints that point's bar, dot or table cell in light gray instead of its
	 * series color.
	 */
	int[][] status;                     // 各ステータス(データごと)
	int[] mode;                         // 各モード(種類ごと)
	int[] axis;                         // グラフごとの軸の場所(０→左軸、１→右軸))
	/**
	 * After init this is 0 for line rows and 1..barNo for bar rows; rows sharing a number stack
	 * into one bar.
	 */
	int[] group;                        // 集積グラフ用
	int barWidth;                       // 棒グラフ幅
	int sw=7,table=0,gradFlg=0,barNo=0; // 棒下線幅,表形式,グラデーション,集積グラフ本数
	int prt;                            // 印刷フラグ
	int sum;
	int sh;
	int div;
	Object[] clabel,rlabel,title,gColor;// ラベル,title
	float[][] data;                     // データ
	float x;                            // グラフ開始位置
	/**
	 * max and min start at 0 and init only widens them, so zero is always inside the range.
	 */
	float xWidth=0.0F,max=0.0F,min=0.0F,maxmin=0.0F,yConv=1.0F,yConv2=1.0F,addv,fscal; // グラフの表示幅, データの最大値, 最小値(範囲), 左,右比率、幅 fscal=右軸スケーリング
	float barrate = 0.5f;               // 棒幅比率
	Color backColor, lineColor;
	Dimension d,old_d;
	Image offs;
	Graphics grf;
	Font DFont;
	FontMetrics FontMet;
	Calendar Now;
	/**
	 * These are set only by screen drawing, so they stay null until the first draw; the mouse
	 * handler checks for that.
	 */
	Point b1,b2;						// 印刷ボタン位置
	Point t1,t2;                        // 符号表示範囲
	Thread th=null;
	
	/**
	 * Lays out and paints the full chart. A null grf means screen drawing into offs. A non-null
	 * grf with drawMode 1 is the print path, which adds page margins and skips the background and
	 * the print button. Every layout field (margins, YMAX, horizon, xWidth, fonts) is recomputed
	 * here, so prot, table and the mouse hit tests are valid only after a call. It is synchronized
	 * with prot and table, which paint through the same grf field.
	 */
	public synchronized void DrawGraph(Graphics grf,Dimension d,int drawMode) {
		int rightAxis=0,tmp2;
		if(d==null){this.d=getSize();}else{this.d=d;}
		// The previous Graphics is released before it is replaced; stop may already have disposed
		// it and set the field to null.
		if(this.grf!=null){this.grf.dispose();}
		if(grf==null){
			if(!old_d.equals(this.d)){
				if(offs!=null){offs.flush();}					// 自動生成されたoffsの解放
				offs=createImage(this.d.width,this.d.height);	// 新しくimageを生成
				old_d=this.d;
			}
			if(offs==null){offs=createImage(this.d.width,this.d.height);}
			this.grf=offs.getGraphics();						//印刷以外ではoffs（オフスクリーンのimageにgrfは作成される）
		}else{this.grf = grf;}
		if(drawMode==0) {
			XXmag1 = XXmag2 = YYmag2 = YYmag1 = 0;
		}else{
			// Page margins: a portrait page gets a wider left margin (width/10), a landscape page
			// a wider bottom margin (height/10). For a 600x800 page, XXmag1=60, XXmag2=30 and
			// YYmag1=YYmag2=40.
			if(this.d.width < this.d.height) {						// オフセットの算出（縦横でグラフ拡大方式を変える）
				XXmag1 = this.d.width/10;
				XXmag2 = this.d.width/20;
				YYmag1 = YYmag2 = this.d.height/20;	
			}else{
				XXmag1 = XXmag2 = this.d.width/20;						// 全体横幅=外枠の2つの余白＋グラフ幅
				YYmag1 = this.d.height/20;								// 外枠の余白＋グラフの高さ
				YYmag2 = this.d.height/10;
			}
		}
		// rightAxis becomes 1 if any series uses the right axis; it later widens the right margin and
		// enables the right-hand scale.
		for(int i2 = 0; i2 < rows; i2++) {if(axis[i2] > 0) {rightAxis=1;}}
		XXMAX = this.d.width  -  XXmag1 - XXmag2;					// 領域の横幅
		YYMAX = this.d.height -  YYmag1 - YYmag2;					// 領域の縦幅
		// FONTSIZE is 2% of the shorter side; a 500x400 screen area gives 8. fontval scales every
		// other size from it.
		if(XXMAX < YYMAX){
			FONTSIZE = (int)(XXMAX * 0.02);
		}else{
			FONTSIZE = (int)(YYMAX * 0.02);
		}
		// Without a table, the right 15% holds the legend, widened by three font sizes for
		// right-axis labels. With a table, rows+2 text lines are taken from the bottom.
		if(table==0) {
			YBORD = YYMAX;
			Xmag2 = (int)(XXMAX * 0.15);
			if(rightAxis>0) {Xmag2+=fontval(3);}
		}else{
			YBORD=(YYMAX-FONTSIZE*(rows+2));						// 表組みで塞がれるグラフの領域
			Xmag2 = (int)(XXMAX * 0.05);
		}
		Xmag1 = (int)(XXMAX * 0.15);
		// For a 400-pixel-high screen with no table: YBORD=400, Ymag1=Ymag2=40 and YMAX=318, so
		// the plot box spans y 41 to 359 and horizon starts at 360.
		Ymag1=(int)(YBORD * 0.10);									// 上下の余白
		Ymag2=(int)(YBORD * 0.10);
		YMAX = YBORD-(Ymag1 + Ymag2) - 2;							// 上下の領域
		XMAX = XXMAX - (Xmag1 + Xmag2);								// 左右の領域
		YBORD += YYmag2;
		horizon=YBORD - Ymag1;										// プロット領域の左下
		x= Xmag1 + XXmag1;											// 棒グラフ用x座標(X軸)
		maxmin = max - min; 
		// init leaves max above min, so this divisor is positive. yConv2 maps the right axis so
		// that fscal reaches the top of the plot.
		yConv = YMAX  / maxmin;										// 目盛軸のスケーリングのための定数
		yConv2 = YMAX / fscal;
		// Lifts the zero line by the negative part of the range. With min=-220 and yConv=0.5 the
		// baseline moves 110 pixels up; with min 0 it stays at the plot bottom.
		horizon += (int)(min * yConv) -1;							// プロットの原点となるy座標を補正
		// Each column gets an equal slot and a bar takes barrate of it. A 400-pixel plot with 12
		// columns gives xWidth of about 33.3 and a barWidth of 16.
		xWidth = XMAX / (float)columns;								// X軸=プロット領域幅/データ数
		barWidth = (int)(xWidth * barrate);							// 棒グラフのバー幅
		set_Font("ＭＳ ゴシック",Font.PLAIN,1.0);
		if(drawMode != 1) {
			// Gradient: 10-pixel bands are painted outward from the vertical centre every 5
			// pixels. Each step multiplies the strongest channel by 0.999 and the others by 0.995,
			// so the edges darken and drift toward the dominant hue.
			if(gradFlg!=0){
				float r,g,b,maxc=0F,fr,fg,fb;
				r=backColor.getRed();g=backColor.getGreen();b=backColor.getBlue();
				if(maxc<r){maxc=r;}
				if(maxc<g){maxc=g;}
				if(maxc<b){maxc=b;}
				if(maxc==r){fr=0.999F;}else{fr=0.995F;}
				if(maxc==g){fg=0.999F;}else{fg=0.995F;}
				if(maxc==b){fb=0.999F;}else{fb=0.995F;}
				for(int i2=0;i2<=YYMAX/2;i2+=5){
					this.grf.setColor(new Color( (int)r, (int)g, (int)b ));
					this.grf.fillRect(XXmag1, YYMAX/2 - i2 + YYmag2, XXMAX, 10);
					this.grf.fillRect(XXmag1, YYMAX/2 + i2 + YYmag2, XXMAX, 10);
					r*=fr;g*=fg;b*=fb;
				}
			}else{
				this.grf.setColor(backColor);
				this.grf.fillRect(XXmag1, YYmag2, XXMAX, YYMAX);
			}
		}
		tmp2 = fontval(0.25); // 罫線の幅
		// Left labels run from 0 to max in steps of addv; the grid line is skipped at max itself,
		// where the frame's top edge lies.
		if(max > 0) {
			for(float i = 0F; i <= max ; i += addv) {	// 正のデータの目盛表示 0 も表示
				int y = (int)(horizon - yConv * i );
				String s=ValToString((int)i);
				int ox = Xmag1 + XXmag1 - 10 - FontMet.stringWidth(s);
				this.grf.setColor(lineColor);
				this.grf.drawString(s, ox, y + fontval(0.55));
				this.grf.drawLine((int)x - tmp2,y,(int)x + tmp2, y); 				// 目盛間隔の線
				this.grf.drawLine((int)x - tmp2,y + 1,(int)x + tmp2, y + 1); 
				this.grf.setColor(brit(backColor,0.67));
				if(i < max) {this.grf.drawLine((int)x + tmp2,y,(int)x + XMAX,y); 	// 基準線省略
				}
			}
			// Right-axis labels, blue like right-axis legend entries, split 0..fscal into div
			// steps, the same count as the left scale, rounded to the nearest integer.
			if(rightAxis>0) {
				for(int i2 = 0; i2<=div; i2++) {
					int y = (int)(horizon - yConv2 * (fscal / div) * (i2));
					String s="  " + ValToString((int)( (fscal / div) * (i2) + 0.5));
					int ox = Xmag1 + XXmag1  + XMAX;
					this.grf.setColor(Color.blue);
					this.grf.drawString(s, ox, y + fontval(0.55));
					this.grf.drawLine(ox - tmp2,y,ox + tmp2, y); 					// 目盛間隔の線
					this.grf.drawLine(ox - tmp2,y + 1,ox + tmp2, y + 1); 
				}
			}
		}
		if(min < 0) {
			// Negative labels start one step below zero, since zero is labelled above, and
			// continue down to min with no grid line at min itself.
			for(float i = -addv; min <= i; i-=addv) {					// 負のデータの目盛表示
				int y = (int)(horizon + 2 - yConv * i );
				String s=ValToString((int)i);
				int ox = Xmag1 + XXmag1 - 10 - FontMet.stringWidth(s);
				this.grf.setColor(lineColor);
				this.grf.drawString(s, ox, y + fontval(0.55));
				this.grf.drawLine((int)x - tmp2,y,(int)x + tmp2, y); 				// 目盛間隔の線
				this.grf.drawLine((int)x - tmp2,y - 1,(int)x + tmp2, y - 1); 
				this.grf.setColor(brit(backColor,0.67));
				if(i > min) {this.grf.drawLine((int)x + tmp2,y,(int)x + XMAX,y); 	// 基準線省略
				}
			}
		}
		// Each line point draws the segment back to its previous point, so the full polyline
		// exists only after this loop ends.
		for(int i=0;i<rows;i++) { 									// 折れ線のライン表示
			for (int j=0;j<columns;j++) {
				prot(i,j,0);
			}
		}
		this.grf.setColor(lineColor);
		if(sh!=100){set_Font("ＭＳ ゴシック",Font.PLAIN,(double)sh/100);}
		for (int i=0;i<columns;i++) {								// データ軸ラベルの表示
			int pos = (int)(x + xWidth * i);
			String s=(String)clabel[i];
			// A label loses one character at a time until it fits 90% of its slot, and is then
			// centred in the slot.
			while(FontMet.stringWidth(s)>(int)(xWidth * 0.9)){ s=s.substring(0,s.length()-1); }
			this.grf.drawString(s, pos + ((int)xWidth-FontMet.stringWidth(s))/2 , Ymag2 + YYmag2 + 1 + YMAX + fontval(1.5));
		}
		set_Font("ＭＳ ゴシック",Font.BOLD,1.0); 					// 線種の表示
		// Legend entries sit two font heights apart. Each mark is drawn twice: offset in lineColor
		// as a shadow, then in the series color (square for bars, dash for lines). t1 and t2
		// enclose the entries for the mouse handler.
		if(table==0) {
			int x2b = XXMAX + XXmag1 - Xmag2;
			if(rightAxis>0) {x2b += fontval(3);}
			for(int i2 = 0; i2 < rows; i2++) {
				this.grf.setColor(lineColor);
				String markCh;
				if(mode[i2]==1){markCh="■";}else{markCh="━";}		// 罫線	"━━"
				this.grf.drawString(markCh, x2b + fontval(1.2),YYmag2 + Ymag2 + fontval(2.2 + 2*i2));
				this.grf.setColor((Color)gColor[i2]);
				this.grf.drawString(markCh, x2b + FONTSIZE,YYmag2 + Ymag2 + fontval(2 + 2*i2));
				if(axis[i2]==0){ this.grf.setColor(lineColor);}else{this.grf.setColor(Color.blue);}
				String s=(String)rlabel[i2];							// 符号文字
				this.grf.drawString(s, x2b + fontval(2.5),YYmag2 + Ymag2 + fontval(2 + 2*i2));
			}
			t1=new Point(x2b + FONTSIZE,YYmag2 + Ymag2 + fontval(1.0));	// 選択ブロックの座標をセット
			t2=new Point(XXMAX + XXmag1,YYmag2 + Ymag2 + fontval(1.0 + 2*rows));
			this.grf.setColor(lineColor);
		}else{														// 表組を表示
			// rlw ends at the leftmost start of any right-aligned row label, so the marks sit just
			// left of the longest label.
			int rlw=Xmag1 + XXmag1;
			for(int i2=0; i2<rows; i2++) {
				String s=(String)rlabel[i2];
				if(rlw > Xmag1 + XXmag1 - FontMet.stringWidth(s + " ")) {
					rlw  = Xmag1 + XXmag1 - FontMet.stringWidth(s + " ");
				}
				if(axis[i2]==0){ this.grf.setColor(lineColor);}else{this.grf.setColor(Color.blue);}
				this.grf.drawString(s, Xmag1 + XXmag1 - FontMet.stringWidth(s + " "),YBORD + FONTSIZE * (i2+1));
			}
			for(int i2=0; i2<rows; i2++) {
				this.grf.setColor(lineColor);
				String markCh;
				if(mode[i2]==1){markCh="■";}else{markCh="━";}		// 罫線	"━━"
				this.grf.drawString(markCh, rlw - fontval(1.3), YBORD + fontval(i2+1.2));
				this.grf.setColor((Color)gColor[i2]);
				this.grf.drawString(markCh, rlw - fontval(1.5),YBORD + FONTSIZE*(i2+1));
				this.grf.setColor(lineColor);
			}
			for(int i2=0; i2<rows; i2++) {
				for(int i3=0; i3<columns;i3++) {
					table(i2,i3,0);
				}
			}
			t1=new Point(Xmag1 + XXmag1,YBORD);					// 選択ブロックの座標をセット
			// The hit box spans the table cells: columns slots wide and rows lines high.
			t2=new Point(Xmag1 + XXmag1 + (int)( xWidth * columns) ,YBORD + FONTSIZE * rows);
		}
		set_Font("ＭＳ ゴシック",Font.PLAIN,0.9);
		// Titles come from init's title array: index 3 right-aligned and index 4 left-aligned
		// above the plot, index 1 centred at the bottom, and index 2 written vertically at the
		// left.
		String cm = (String)title[3];  							// タイトルを表示
		this.grf.drawString(cm, XXMAX - Xmag2 - FontMet.stringWidth(cm) + XXmag1,Ymag2 + YYmag2 - fontval(0.2));
		cm = (String)title[4];
		this.grf.drawString(cm,Xmag1 + XXmag1, Ymag2 + YYmag2 - fontval(0.2));
		set_Font("ＭＳ ゴシック",Font.BOLD,1.0);
		String ct = (String)title[1];
		this.grf.drawString(ct,Xmag1 + (XMAX - FontMet.stringWidth(ct))/2 + XXmag1, YBORD - fontval(0.5));
		String cl=(String)title[2];								// 縦軸名の表示
		int clw = cl.length();
		// The vertical axis name starts half of (YMAX minus rows font lines) below the plot top,
		// and each character moves down one FONTSIZE.
		int cly = (YMAX - FONTSIZE * rows)/2 + Ymag2 + YYmag2;
		int clx = (Xmag1 - FONTSIZE) / 4 + XXmag1;
		for (int i=0;i < clw; i++ ) {							// 縦文字で表示
			this.grf.drawString(cl.substring(i,i+1),clx, cly + FONTSIZE * i);
		}
		this.grf.setColor(lineColor);
		this.grf.drawLine((int)x,horizon,(int)x + XMAX,horizon); 				// x軸(下線)を表示
		this.grf.drawLine((int)x,horizon + 1,(int)x + XMAX,horizon + 1); 
		this.grf.drawLine((int)x + 1,Ymag2 + YYmag2 + 1,(int)x + 1,Ymag2 + YYmag2 + 1 + YMAX); 	// y軸を表示
		set_Font("ＭＳ ゴシック",Font.PLAIN,1.0);
		float tickX=x;
		// columns+1 ticks mark the slot boundaries along the zero line.
		for(int i = 0; i <= columns; i++,tickX+=xWidth) {
			this.grf.drawLine((int)tickX, horizon - fontval(0.25), (int)tickX, horizon + fontval(0.25)); 	// x軸の目盛を表示
			this.grf.drawLine((int)tickX+1, horizon - fontval(0.25), (int)tickX+1, horizon + fontval(0.25));
		}
		this.grf.setColor(lineColor);
		this.grf.drawRect(Xmag1 + XXmag1,Ymag2 + YYmag2 + 1, XMAX, YMAX);
		// The print button is drawn only on screen. Its corners b1 and b2 are what the mouse
		// handler tests, and a print pass leaves them unchanged.
		if(drawMode != 1) { 
			b1 = new Point(XXmag1 + FONTSIZE, YYmag1 + FONTSIZE);
			b2 = new Point(XXmag1 + FONTSIZE * 5, YYmag1 + fontval(2.5));
			this.grf.setColor(new Color(150,150,150));
			this.grf.fillRect(b1.x,b1.y,b2.x - b1.x, b2.y- b1.y);
			this.grf.setColor(new Color(50,50,50));
			this.grf.drawRect(b1.x,b1.y,b2.x - b1.x, b2.y- b1.y);
			set_Font("Dialog",Font.BOLD,1.0);
			this.grf.drawString("印 刷",b1.x + (b2.x - b1.x  -  FontMet.stringWidth("印 刷"))/2, b2.y - fontval(0.3));
			this.grf.setColor(new Color(200,200,200));
			this.grf.drawLine(b1.x,b1.y,b1.x,b2.y);
			this.grf.drawLine(b1.x,b1.y,b2.x,b1.y);this.grf.setColor(lineColor);
		}
		set_Font("Dialog",Font.BOLD,1.8);							// 表題を表示
		cm = (String)title[0];
		this.grf.drawString(cm, (XXMAX - FontMet.stringWidth(cm))/2 + XXmag1 , YYmag2 + FONTSIZE * 2);
		set_Font("Dialog",Font.BOLD,0.8);
		// Calendar months count from 0, hence the +1 in the year/month/day stamp.
		Now = Calendar.getInstance();						//作成日の表示
		cm = Now.get(Calendar.YEAR) + "/" + (Now.get(Calendar.MONTH)+1) + "/"
			+ Now.get(Calendar.DAY_OF_MONTH) + " 作成　";
		this.grf.drawString(cm, XXMAX - FontMet.stringWidth(cm) + XXmag1,YYmag2 + FONTSIZE + 2);
		cm = (String)title[5];
		this.grf.drawString(cm, XXMAX - FontMet.stringWidth(cm) + XXmag1,YYmag2 + YYMAX - fontval(0.5));
	}
	/**
	 * Formats an integer with commas between groups of three digits. i counts the remaining
	 * characters, including the current one, and a comma goes before it when i is 3, 6 or 9 and n2
	 * is positive, so no comma ever leads. n2 starts at -1 for a negative number so the sign does
	 * not count: -1234 gives "-1,234", while 123 gives "123".
	 */
	private String ValToString(int n){
		String s,digits;
		int n2=0;
		s="";
		if(n<0){n2=-1;}
		digits=String.valueOf(n);
		n=digits.length();
		for(int i=n; i>0; i--,n2++){
			if(n2>0){
				if (i == 3){s+=",";
				}else if (i == 6){s+=",";
				}else if (i == 9){s+=",";
				}
			}
			s+=digits.charAt(n-i);
		}
		return(s);
	}
	/**
	 * Scales each channel by t and caps at 255; 0.67 darkens grid lines, while 1.2 and 1.5
	 * brighten highlights.
	 */
	private Color brit(Color c,double t){
		int r=(int)(c.getRed()*t);
		int g=(int)(c.getGreen()*t);
		int b=(int)(c.getBlue()*t);
		if(r>255){r=255;}
		if(g>255){g=255;}
		if(b>255){b=255;}
		return(new Color(r,g,b));
	}
	private Color dim(Color c){
		return(new Color(128+c.getRed()/2,128+c.getGreen()/2,128+c.getBlue()/2));
	}
	private void draw2Line(int x1,int y1,int x2,int y2) {
		grf.drawLine(x1,              y1,       x2,y2);
	}
	/**
	 * Converts a multiple of FONTSIZE to pixels by truncation, with a floor of 1 so small gaps
	 * never vanish; FONTSIZE 8 and d 0.25 give 2.
	 */
	private int fontval(double d) { 
		double f = FONTSIZE * d; 
		if(f < 1) {f = 1.1;}
		return (int)f;
	}
	private String get_param(String key,String def){
		String str = getParameter(key);
		if(str == null){str = def;}
		return(str);
	}
	/**
	 * Reads all applet parameters once and fixes the value range. Integer parameters throw
	 * NumberFormatException on bad text, while FS and the data values fall back to 100 and 0.
	 * Colors are hex RGB. Per-row keys use 1-based suffixes: D2.3 is the value for row 2, column
	 * 3, and S2.3 is its status.
	 */
	public void init() {
		int peak=0;
		columns = Integer.parseInt(get_param("col","12"));			// データ軸の個数
		rows = Integer.parseInt(get_param("row","2"));				// season軸の個数
		backColor = new Color(Integer.parseInt(get_param("BC","FFFFFF"),16));	// 背景色の設定
		gradFlg   = Integer.parseInt(get_param("grd","0"));			// グラデーション
		table     = Integer.parseInt(get_param("table","0"));		// 表形式
		sum       = Integer.parseInt(get_param("sum", "0"));		// 折れ線のデータの集積か？
		sh        = Integer.parseInt(get_param("sh","100"));		// グラフ用文字の拡大率
		try{
			fscal     = Float.valueOf(get_param("FS","100")).floatValue();	// 2軸右側の軸の設定
		}catch(NumberFormatException e){
			fscal=100F;
		}
		clabel = new String[columns];								// ラベルサイズ
		rlabel = new String[rows];
		data = new float[rows][columns];							// データ配列
		status = new int[rows][columns];							// ステータス配列
		gColor = new Color[rows];									// 線色配列
		mode = new int[rows];										// 線種配列
		title = new String[6];										// title
		axis = new int[rows];										// 左右軸
		group = new int[rows];										// 集積グラフ用ラベル
		title[0]=get_param("T","");
		title[1]=get_param("XT","");
		title[2]=get_param("YT","");
		title[3]=get_param("C","");
		title[4]=get_param("DOC","");
		title[5]=get_param("CO","");
		for(int i2=0;i2<rows;i2++){
			axis[i2]=Integer.parseInt(get_param("A" + (i2+1),"0"));
			rlabel[i2]=get_param("RL" + (i2+1),"");
			mode[i2]=Integer.parseInt(get_param("M" + (i2+1),"0"));
			gColor[i2]=new Color(Integer.parseInt(get_param("C" + (i2+1),"0F0F0F"),16));
			if(mode[i2]==1){
				group[i2]=Integer.parseInt(get_param("G" + (i2+1),ValToString(i2+1)));// 集積グラフ用
			}else{
				group[i2]=0;
			}
		}
		// Only left-axis rows feed max and min. In sum mode each value becomes a running total
		// along its row, so 3,4,5 becomes 3,7,12.
		for(int j=0;j<rows;j++){					// 入力データの数値化
			for (int i = 0;i < columns; i++ ){
				if(j==0){clabel[i]=get_param("CL" + (i+1),"");}
				status[j][i] = Integer.parseInt(get_param("S" + (j+1) + "." + (i+1),"0"));
				try{
					data[j][i]=Float.valueOf(get_param("D" + (j+1) + "." + (i+1),"0")).floatValue();
				}catch(NumberFormatException e){
					data[j][i]=0F;
				}
				if(axis[j]==0) {
					if(sum>0 && i>0){
						data[j][i]+=data[j][i-1];			// 積み上げをつける
					}
					if(data[j][i] > max) {max = data[j][i];}// 最大値の検出を行う
					if(data[j][i] < min) {min = data[j][i];}// 最小値の検出を行う
				}
			}
		}
		// Renumbers bar groups by first appearance: a group above the count so far gets the next
		// number, and later rows with its old value follow it. [5,5,7] becomes [1,1,2] with barNo
		// 2; line rows stay 0.
		for(int j=0;j<rows;j++){
			if(this.group[j] > barNo) {	// 集積グラフバー本数の検出
				for(int j2=j+1;j2<rows;j2++){ //整理
					if(this.group[j2]==this.group[j]){this.group[j2] = barNo+1;}
				}
				this.group[j] = barNo+1;
			}
			if(this.group[j] > barNo) {this.barNo=this.group[j];}
		}
		if(barNo>0)for(int i=0;i<columns;i++){
			for(int j=0;j<rows;j++){
				// Stacked totals raise max/min too. The first row of each group starts a scan, and
				// the run is assumed to be adjacent rows.
				if(this.group[j]>0){// 集積グラフの最大値の検出
					float data1=0F;
					int j2;
					for(j2=j;(j2<rows)&&(this.group[j]==this.group[j2]);j2++){ data1+=this.data[j2][i]; }
					if(data1 > max) {max = data1;}
					if(data1 < min) {min = data1;}
					j=j2-1;
				}
			}
		} 
		// Dark backgrounds (RGB sum under 350) get near-white lines; lighter ones get near-black
		// lines.
		if(backColor.getRed() + backColor.getGreen() + backColor.getBlue() < 350) {				// 背景色が暗い時
			lineColor = new Color(Integer.parseInt("F0F0F0",16));
		}else{
			lineColor = new Color(Integer.parseInt("101010",16));
		}
		setBackground(backColor);
		// If the negatives are larger, max is set to |min| to choose the step, and peak remembers the
		// real positive peak.
		if(max < -min){ peak = (int)(max + 1); max= -min;}											// 最大値の調整
		// A floor of 5 keeps a flat or tiny range from collapsing the scale.
		if(max < 5) {max=5;}																	// 最小値の調整
		// Example with max 30 and min -200: peak=31 and max=200; scaling picks addv 20 and div 10;
		// min becomes -220 for headroom; max returns to 31+20=51.
		scaling();
		min*=1.1F;
		if(peak != 0){ max = peak + (int)addv; }
		addComponentListener(new SymComponent(this));
		addMouseListener(new SymMouse(this));
		// old_d takes the current size so the first DrawGraph creates offs through its null check.
		old_d=getSize();
	}
	private Color inv(Color c) {
		return (new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue()));
	}
	/**
	 * Only copies the offscreen image, so nothing appears before the first DrawGraph or after
	 * stop.
	 */
	public void paint(Graphics grfc) {
		if(offs != null) {grfc.drawImage(offs, 0, 0, null);}
	}
	/**
	 * Draws one point (row i, column j) onto grf: a bar segment when mode is 1, otherwise a dot
	 * and the line back to the previous point. A nonzero v highlights it. Right-axis rows scale
	 * with yConv2. It relies on the layout fields set by DrawGraph.
	 */
	private synchronized void prot(int i, int j, int v) {
		int px0,px1,py0,py1=0,bx0,bot=0,top=0;
		float centx,tmpf,datasum=0;
		float yConvTmp;
		if(axis[i]==0){yConvTmp=yConv;}else{yConvTmp=yConv2;}
		if(mode[i]==1){																	// バーの設定
			tmpf =(xWidth * (1F - this.barrate)) / 2.0F;								// 左右のスペース
			// A single group centres the bar in its slot with barWidth. Several groups share the
			// slot: with xWidth 40, tmpf 10 and barNo 3, bx0 = 2*30/4 = 15, and group 2 shifts
			// (15/2+1)*1 = 8 pixels right.
			if(this.barNo<= 1){															// 通常の１種類グラフ
				centx = x + tmpf;														// 開始位置
				bx0 = this.barWidth;													// バー幅
			}else{																		// 集積グラフ
				bx0 = (int)(xWidth - tmpf ); 
				bx0 = 2 * bx0 / (barNo+1);												// バー幅再設定
				centx = x + tmpf / 3 + (bx0/2+1) * ( group[i] - 1 ) ;					// 基準点の左右スペースを分配して設定
			}
			px0 = (int)(centx + xWidth * j);
			// The shadow is a quarter of the bar width. bot and top are the first and last rows of
			// this row's group, and datasum is the whole stack's height, whose sign picks the
			// branch.
			sw = bx0/4;
			for(int i2=0;i2<rows;i2++){ if(group[i2]==group[i]){bot= i2;break;} }		// 下端のSeasonNO算出
			for(int i2=rows-1;i2>=0;i2--){ if(group[i2]==group[i]){top= i2;break;} }	// 上端のSeasonNO算出
			for(int i2=bot;i2<=top;i2++){ datasum+=data[i2][j]; }						// 積算データ
			px1 = (int)(datasum * yConvTmp);											// 積算バーの高さ(正負逆対応)
			tmpf=0F;
			grf.setColor(brit(Color.gray,0.5));
			// Running sums walk the stack from bot: py1 is the previous segment's top and py0 is
			// this one's, and only row i's segment is drawn. Near the stack top the shadow starts
			// sw lower to give an offset corner.
			if(px1>=0) {																// 積算値が正の場合
				for(int i2=bot;i2<=top;i2++){
					tmpf+=data[i2][j];
					py0 = (int)(tmpf * yConvTmp);
					if(i==i2){															// 対象のバーのみ描画
						if(py0>=px1 - sw) {
							grf.fillRect(px0 + bx0, horizon - py0 + sw , sw, py0 - py1 - sw ); // 影
						}else{
							grf.fillRect(px0 + bx0, horizon - py0 , sw, py0 - py1 );  			
						}
						if(status[i][j]==0) { grf.setColor((Color)gColor[i]); }
						else{ grf.setColor(Color.lightGray); }
						if(v!=0) { grf.setColor(brit((Color)gColor[i],1.2)); }			// 反白部分
						grf.fillRect(px0, horizon - py0, bx0, py0 - py1 );
						if(v==0) {grf.setColor(lineColor);} 
						else{ grf.setColor(brit((Color)gColor[i],1.5)); }
						grf.drawRect( px0, horizon - py0, bx0, py0 - py1 );
					}
					py1=py0;
				}
			}else{
				// A negative stack draws its whole shadow below the baseline first, then each
				// segment downward from the previous edge; the last row also gets a bottom shadow
				// strip.
				grf.fillRect(px0 + bx0, horizon + sw , sw, -px1 );						// 影
				for(int i2=bot;i2<=top;i2++){											// 積算バー負
					tmpf+=data[i2][j];
					py0 = (int)(tmpf * yConvTmp);
					if(i==i2){															
						if(-py0>=sw){
							grf.fillRect(px0 + bx0, horizon - py1 + sw , sw, -(py0 - py1));
						}else{
							grf.fillRect(px0 + bx0, horizon - py1 , sw, -(py0 - py1));
						}
						if(i2==top){grf.fillRect(px0 + sw, horizon - py0,bx0,sw);}
						if(status[i][j]==0) { grf.setColor((Color)gColor[i]); }
						else{ grf.setColor(Color.lightGray); }
						if(v!=0) { grf.setColor(brit((Color)gColor[i],1.2)); }
						grf.fillRect(px0, horizon - py1, bx0, -py0 );
						if(v==0) {grf.setColor(lineColor);} 
						else{ grf.setColor(brit((Color)gColor[i],1.5)); }
						grf.drawRect( px0, horizon - py1, bx0, -py0 );
					}
					py1=py0;
				}
			}
		}else{									// 折れ線の設定
			float fprev,fnext;
			centx = x + (float)(xWidth * 0.5);  // 基準点
			py0 = horizon - (int)(data[i][j] * yConvTmp);
			px0 = (int)(centx + xWidth * j);
			int tmp2 = fontval(0.25);	// プロット点の大きさ
			if(status[i][j]==0) { grf.setColor((Color)gColor[i]); }
			else{ grf.setColor(Color.lightGray); }
			// fprev and fnext are the changes from the previous point and to the next one; the
			// first point compares with 0 and the last repeats fprev. In sum mode a flat stretch
			// means zero input, so its dot and incoming segment are skipped. Dots for zero values
			// are skipped unless the point is highlighted.
			if(j==0){fprev=data[i][0];}else{fprev=data[i][j]-data[i][j-1];}
			if(j==columns-1){fnext=fprev;}else{fnext=data[i][j+1]-data[i][j];}
			if(!(sum!=0 && fnext==0 && fprev==0) &&
				((data[i][j]!=0)||(!(v==0))) )
				{grf.fillOval(px0 - tmp2,py0 - tmp2,tmp2*2+1,tmp2*2+1); }
			if(!(sum!=0 && fprev==0)){
				if(j==0){px1=px0;py1=py0;
				}else{px1=(int)(centx + xWidth * (j-1));py1=horizon - (int)(data[i][j-1] * yConvTmp);}// 前点を設定
				draw2Line(px1,py1, px0,py0);										// 線を表示
			}
			// A highlight also draws the outgoing segment and puts a larger dot with two rings in
			// the inverted color over the point.
			if(v!=0){
				if((!(sum!=0 && fnext==0 ))||(fnext!=0) ){
				if(j==columns-1){px1=px0;py1=py0;
				}else{px1=(int)(centx + xWidth * (j+1));py1=horizon - (int)(data[i][j+1] * yConvTmp);}// 後点を設定
				draw2Line(px1,py1, px0,py0);										// 線を表示
				}
				// 判り易くプロットして折線の印字を行う
				tmp2 = fontval(0.4);
				grf.fillOval(px0 - tmp2,py0 - tmp2,tmp2*2+1,tmp2*2+1);
				grf.setColor(inv((Color)gColor[i]));
				tmp2 = fontval(0.2);
				grf.drawOval( px0 - tmp2,py0 - tmp2,tmp2*2,tmp2*2);
				tmp2 = fontval(0.15);
				grf.drawOval( px0 - tmp2,py0 - tmp2,tmp2*2,tmp2*2);
			}
		}
	}																			
	/**
	 * Waits 100 ms, renders once and schedules paint; clearing th lets a later start launch a new
	 * thread.
	 */
	public void run(){
		try {
			Thread.sleep(100);
		}catch (InterruptedException e){showStatus(e.toString());}
		DrawGraph(null,null,0);
		repaint();
		th=null;
	}
	/**
	 * Rounds max up to a multiple of a tick step chosen by magnitude, with steps in a 1-2-5
	 * pattern. For 1234, which is above 1000, (1234+199)/200 truncates to 7, so max=1400, addv=200
	 * and div=7. At 33 or below the step is 1 and max stays unrounded, so div truncates it.
	 */
	private void scaling(){															// スケーリング
		if(max>10000000F){max=(int)((max+1999999F)/2000000)*2000000;  addv=2000000;
		}else if(max>6666666F){max=(int)((max+999999F)/1000000)*1000000;	addv=1000000;
		}else if(max>3333333F){max=(int)((max+499999F)/500000)*500000;	addv=500000;
		}else if(max>1000000F){max=(int)((max+199999F)/200000)*200000;  addv=200000;
		}else if(max>666666F){max=(int)((max+99999F)/100000)*100000;	addv=100000;
		}else if(max>333333F){max=(int)((max+49999F)/50000)*50000;	addv=50000;
		}else if(max>100000F){max=(int)((max+19999F)/20000)*20000;  addv=20000;
		}else if(max>66666F){max=(int)((max+9999F)/10000)*10000;	addv=10000;
		}else if(max>33333F){max=(int)((max+4999F)/5000)*5000;	addv=5000;
		}else if(max>10000F){max=(int)((max+1999F)/2000)*2000;  addv=2000;
		}else if(max>6666F){max=(int)((max+999F)/1000)*1000;	addv=1000;
		}else if(max>3333F){max=(int)((max+499F)/500)*500;	addv=500;
		}else if(max>1000F) {max=(int)((max+199F)/200)*200;  addv=200;
		}else if(max>666F){max=(int)((max+99F)/100)*100;	addv=100;
		}else if(max>333F){max=(int)((max+49F)/50)*50;	addv=50;
		}else if(max>100F) {max=(int)((max+19F)/20)*20;  addv=20;
		}else if(max>66F){max=(int)((max+9F)/10)*10;	addv=10;
		}else if(max>33F){max=(int)((max+4F)/5)*5;	addv=5;
		}else{addv=1.0F;}
		div=(int)(max/addv);
	}
	/**
	 * Builds the font at size × FONTSIZE and keeps FontMet in step, since widths and centring are
	 * measured with FontMet; grf must already exist.
	 */
	private void set_Font(String type,int style,double size){ 	// フォントをセットする
		DFont = new Font(type,style,fontval(size));
		FontMet = getFontMetrics(DFont);
		grf.setFont(DFont);
	}
	public void start() {if(th==null){th=new Thread(this);th.start();}}
	/**
	 * After this, the next DrawGraph makes a new image through its null check.
	 */
	public synchronized void stop() {
		if(grf != null) grf.dispose();	// Graphicsのリソースを解放
		if(offs != null) offs.flush();	// createImageオブジェクトを開放
		grf = null;
		offs = null;				// GC に offs をハンドルされるようにする
	}
	public void destroy() {data = null;}
	/**
	 * Draws one table cell: a box one font high in the column's slot, holding the value truncated
	 * to an int, comma-grouped and right-aligned. A nonzero status draws in light gray and a
	 * highlight uses the series color; otherwise the current color is kept, which DrawGraph leaves
	 * at lineColor. It ends by restoring the size-1 font and lineColor.
	 */
	private synchronized void table(int i, int j, int v){
		int px,px2,k;
		px  = (int)(Xmag1 + XXmag1 + xWidth * j);
		px2 = (int)(Xmag1 + XXmag1 + xWidth * (j+1));
		k   = px2 - px;
		if(status[i][j]==0){ if(v!=0){grf.setColor((Color)gColor[i]);}} else {grf.setColor(Color.lightGray);}
		grf.drawRect(px,YBORD + FONTSIZE * i, k, fontval(1));
		set_Font("ＭＳ ゴシック",Font.PLAIN,0.8);
		String s=ValToString((int)(data[i][j]));
		grf.drawString(s, px2 -FontMet.stringWidth(s + " "), YBORD + fontval(i+0.9));
		set_Font("ＭＳ ゴシック",Font.PLAIN,1);
		this.grf.setColor(lineColor);
	}
	static class SymComponent extends ComponentAdapter{
		private final Graph_View gv;
		SymComponent(Graph_View adaptee){gv = adaptee;}
		/**
		 * Each resize re-renders at the new size, which also rebuilds offs.
		 */
		public void componentResized(ComponentEvent event){					// コンポーネントサイズ変更
			if(event.getSource() == gv) {
				gv.showStatus("Graph_View Repainting the Graph.");
				gv.DrawGraph(null,null,0);
				gv.repaint();
				gv.showStatus("");
			}
		}
	}
	static class SymMouse extends MouseAdapter{
		private final Graph_View gv;
		SymMouse(Graph_View adaptee){gv = adaptee;}
		/**
		 * A hit inside b1-b2 prints. A hit in the table or legend overlays highlights on offs
		 * through prot and table, and these stay until a full redraw. A click elsewhere redraws to
		 * clear them, unless it was the print click.
		 */
		private void button_check(int mx, int my) {		//  印刷ボタンと選択の処理
			int px,py,flg=0;
			if(gv.b1 != null && gv.b2 != null && gv.b1.x < mx && mx < gv.b2.x && gv.b1 .y < my && my < gv.b2.y) {
				flg=1;
				gv.showStatus("Print started.");
				try{
					Container f=gv.getParent();
					// getPrintJob needs the enclosing Frame; if there is none, f becomes null and
					// the resulting NullPointerException is caught below.
					while(!(f instanceof Frame)){f=f.getParent();}		// アプレットを含むFrame
					PrintJob printerJob = gv.getToolkit().getPrintJob((Frame)f, "Graph_View", null);
					Graphics pg = printerJob.getGraphics();
					Dimension prtDim = printerJob.getPageDimension();
					// The page is drawn in print mode, then the screen is redrawn because
					// DrawGraph replaced grf and every layout field.
					gv.DrawGraph(pg,prtDim,1);
					pg.dispose(); printerJob.end();
					gv.DrawGraph(null,null,0);
					gv.repaint();
					gv.showStatus("");
				}catch(NullPointerException npe){
					gv.showStatus("");
				}catch(Exception e){
					gv.showStatus(e.toString());
				}
			}
			// 選択された系列を強調表示する
			if(gv.t1 !=null && gv.t2 !=null ) {
				// t2.y at or below YBORD means the hit box is the table; above it, the box is the
				// legend. The offset is split into a column (by xWidth) and a row (by FONTSIZE):
				// 50 pixels right with an xWidth of 33.3 is column 1.
				if(gv.t1.x < mx && mx < gv.t2.x && gv.t1 .y < my && my < gv.t2.y && gv.t2.y >= gv.YBORD) { 				// 表のセル選択の場合
					px = mx - gv.t1.x;
					py = my - gv.t1 .y;
					px = (int)(px / gv.xWidth);
					py =  py / gv.FONTSIZE;
					gv.prot( py, px, 1);
					gv.table( py, px, 1);
					gv.repaint();
				}else if(gv.t1.x > mx && gv.t1.y < my && my < gv.t2.y && gv.t2.y >= gv.YBORD){ 							// 行ラベル選択の場合
					py = (my - gv.t1 .y)/ gv.FONTSIZE;
					for(int i=0;i<gv.columns;i++) {
						gv.prot( py, i, 1);
						gv.table( py, i, 1);
					}
					gv.repaint();
				}else if(gv.t1.x < mx && gv.t1.y < my && my < gv.t2.y && gv.t2.y < gv.YBORD){								// 凡例選択の場合
					// Legend entries are two font heights apart, so the offset divided by
					// fontval(2.0) gives the row.
					for(py=(( my - gv.t1.y ) / gv.fontval(2.0)),px=0; px<gv.columns; px++) {
						gv.prot(py, px, 1);
						gv.table(py, px, 1);
					}
					gv.repaint();
				}else if(gv.t1.x < mx && mx < gv.t2.x && gv.t2.y >= gv.YBORD && gv.t1.y - gv.FONTSIZE < my && my < gv.t1.y ) {//表の列選択の場合
					px = (int)(( mx - gv.t1.x )/ gv.xWidth);
					for(py=0; py<gv.rows; py++) {
						gv.prot(py, px, 1);
						gv.table(py, px, 1);
					}
					gv.repaint();
				}else{
					if(flg==0){
						gv.DrawGraph(null,null,0);															// グラフの再表示
						gv.repaint();
					}
				}
			}
		}
		public void mouseClicked(MouseEvent event) { if(event.getSource() == gv) { button_check(event.getX(),event.getY()); }}
	}

	
}
