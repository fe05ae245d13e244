/*
 * Runs the Graph_View applet through AppletViewer and checks what it draws. Each test writes an
 * HTML page of param tags into a temporary directory, opens it, and waits for the applet's drawing
 * thread. It then reads pixels of the off-screen image gv.offs, or fields the applet computed from
 * its params. Clicks are sent on the event thread, and each test's window is disposed afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts Graph_View through stubs/AppletViewer on pages written as a user writes them. */
class GraphViewTest {
	/**
	 * JUnit injects a new temporary directory for each test, so every test writes its own
	 * page.html.
	 */
	@TempDir Path dir;
	/**
	 * Set by open; every helper and close read it, and close skips disposal while it is still
	 * null.
	 */
	Graph_View gv;

	/** Opens a 640x420 applet with the given "name=value" params and waits for its first drawing. */
	Graph_View open(String params) throws Exception {
		StringBuilder page = new StringBuilder("<applet code=\"Graph_View.class\" width=\"640\" height=\"420\">\n");
		// Params are split on single spaces, so a value cannot contain a space. Each piece needs
		// an "=", or nv[1] throws; for example "C1=3366CC" becomes name C1 with value 3366CC, and
		// the limit of 2 keeps any later "=" in the value.
		for (String p : params.split(" ")) {
			String[] nv = p.split("=", 2);
			page.append("<param name=\"").append(nv[0]).append("\" value=\"").append(nv[1]).append("\">\n");
		}
		Path html = dir.resolve("page.html");
		Files.writeString(html, page.append("</applet>\n"), StandardCharsets.UTF_8);
		// open calls init and start before it returns, but drawing may still be running on the
		// applet's own thread.
		gv = (Graph_View) AppletViewer.open(html);
		awaitDrawing();
		return gv;
	}

	void awaitDrawing() throws InterruptedException {
		// th is read once into a local so that the drawing thread nulling it cannot break the
		// join. The join gives up after 5 s, and later pixel checks then see whatever has been
		// drawn so far.
		Thread drawing = gv.th;												// nulled when it has drawn
		if (drawing != null) { drawing.join(5000); }
	}

	@AfterEach
	void close() {
		// The viewer puts the applet straight into a Frame. dispose sends no windowClosing, so the
		// viewer's listener, which calls System.exit, never runs.
		if (gv != null) { ((Frame) gv.getParent()).dispose(); }
	}

	/**
	 * The mask drops alpha so results compare with plain 0xRRGGBB constants.
	 */
	int pixel(int x, int y) { return ((BufferedImage) gv.offs).getRGB(x, y) & 0xFFFFFF; }

	/** The colour in the middle of the bar of a lone bar series at column j. */
	int barPixel(int j, float value) {
		// Left edge of bar j: the plot's x, plus half the unused share (1 - barrate) of a column's
		// width, plus j column widths.
		int px0 = (int) (gv.x + gv.xWidth * (1F - gv.barrate) / 2F + gv.xWidth * j);
		// Samples half a bar width in, and half the bar's height (value * yConv pixels) above the
		// horizon.
		return pixel(px0 + gv.barWidth / 2, gv.horizon - (int) (value * gv.yConv / 2));
	}

	static int count(BufferedImage img, int rgb) {
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) { if ((img.getRGB(x, y) & 0xFFFFFF) == rgb) { n++; } }
		}
		return n;
	}

	void click(int x, int y) throws Exception {
		// invokeAndWait runs the dispatch on the event thread and blocks until the applet's
		// listener returns.
		EventQueue.invokeAndWait(() -> gv.dispatchEvent(new MouseEvent(gv, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false)));
	}

	static final String BARS = "col=3 row=1 M1=1 C1=3366CC D1.1=120 D1.2=340 D1.3=200";
	static final int BLUE = 0x3366CC, BLUE_LIT = 0x3D7AF4;		// C1 and its highlight, brit(C1, 1.2)

	@Test
	void drawsTheChartFromItsParameters() throws Exception {
		open(BARS);
		assertEquals(640, gv.offs.getWidth(null));
		assertEquals(420, gv.offs.getHeight(null));
		assertEquals(BLUE, barPixel(1, 340));
		// The peak value 340 is raised to 350, the next multiple of the step addv, which is 50.
		assertEquals(350F, gv.max);
		assertEquals(50F, gv.addv);
	}

	@Test
	void aPageLeftAndVisitedAgainIsDrawnAgainAndStillRedraws() throws Exception {
		open(BARS);
		gv.stop();															// as a browser does on leaving the page
		gv.start();
		awaitDrawing();
		assertEquals(BLUE, barPixel(1, 340));
		// This y lies below the plot; the later tests show that a click there clears any
		// highlight.
		click(320, gv.YYmag2 + gv.Ymag2 + 5);
		assertEquals(BLUE, barPixel(1, 340));
	}

	@Test
	void aLineOfOneColumnIsPlotted() throws Exception {
		open("col=1 row=2 C1=3366CC D1.1=60 D2.1=100");
		assertEquals(BLUE, pixel((int) (gv.x + gv.xWidth / 2), gv.horizon - (int) (60 * gv.yConv)));
	}

	@Test
	void tableModeDrawsTheTableUnderTheChart() throws Exception {
		open(BARS + " table=1");
		assertTrue(gv.YBORD > gv.horizon);
		int middleOfFirstCell = (int) (gv.t1.x + gv.xWidth / 2);
		// 0x101010 is the colour of an unhighlighted cell border.
		assertEquals(0x101010, pixel(middleOfFirstCell, gv.YBORD));				// top edge of the first cell
		assertEquals(0xFFFFFF, pixel(middleOfFirstCell, gv.YBORD - 2));
	}

	@Test
	void clickingACellHighlightsItAndAClickElsewhereClearsIt() throws Exception {
		open(BARS + " table=1");
		int middleOfSecondCell = (int) (gv.t1.x + gv.xWidth * 1.5), middleOfTheRow = gv.t1.y + gv.FONTSIZE / 2;
		click(middleOfSecondCell, middleOfTheRow);
		assertEquals(BLUE_LIT, barPixel(1, 340));
		assertEquals(BLUE, pixel(middleOfSecondCell, gv.YBORD));					// the cell's border
		click(320, gv.YYmag2 + gv.Ymag2 + 5);
		assertEquals(BLUE, barPixel(1, 340));
		assertEquals(0x101010, pixel(middleOfSecondCell, gv.YBORD));
		// 10 px right of the last of three cells, and one and a half font heights below the
		// table's top edge.
		int rightOfTheLastCell = (int) (gv.t1.x + gv.xWidth * 3) + 10, underTheLastRow = gv.YBORD + gv.FONTSIZE * 3 / 2;
		click(middleOfSecondCell, middleOfTheRow);
		click(rightOfTheLastCell, middleOfTheRow);				// outside the table: clears
		assertEquals(BLUE, barPixel(1, 340));
		click(middleOfSecondCell, middleOfTheRow);
		click(middleOfSecondCell, underTheLastRow);
		assertEquals(BLUE, barPixel(1, 340));
	}

	@Test
	void clickingTheLastLegendEntryHighlightsThatSeries() throws Exception {
		open("col=3 row=2 M1=1 C1=3366CC C2=109618 D1.1=120 D1.2=340 D1.3=200 D2.1=50 D2.2=80 D2.3=60");
		// The ring colour is C2's complement: 0xFFFFFF minus 0x109618.
		int ring = new Color(0xFFFFFF - 0x109618).getRGB() & 0xFFFFFF;		// drawn around highlighted points
		assertEquals(0, count((BufferedImage) gv.offs, ring));
		click(gv.t1.x + 5, gv.t1.y + gv.FONTSIZE * 3);						// middle of the second legend row
		assertTrue(count((BufferedImage) gv.offs, ring) > 0);
		click(320, gv.YYmag2 + gv.Ymag2 + 5);
		assertEquals(0, count((BufferedImage) gv.offs, ring));
	}

	@Test
	void resizingTheWindowRedrawsAtTheNewSize() throws Exception {
		open(BARS);
		Frame frame = (Frame) gv.getParent();
		EventQueue.invokeAndWait(() -> { frame.setSize(frame.getWidth() + 160, frame.getHeight() + 100); frame.validate(); });
		// Polls for up to 5 s (50 × 100 ms) for the redraw at the new width.
		for (int i = 0; i < 50 && gv.offs.getWidth(null) != 800; i++) { Thread.sleep(100); }
		// 640 + 160 = 800 and 420 + 100 = 520, so the image follows the frame's growth.
		assertEquals(new Dimension(800, 520), new Dimension(gv.offs.getWidth(null), gv.offs.getHeight(null)));
		assertEquals(800, gv.XXMAX);
		assertEquals(BLUE, barPixel(1, 340));
	}

	@Test
	void printModeDrawsOnThePageWithMarginsAndNoBackgroundOrButton() throws Exception {
		open(BARS + " BC=C0E0C0");
		BufferedImage page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		Graphics pg = page.getGraphics();
		pg.setColor(Color.white);
		pg.fillRect(0, 0, 600, 800);
		// A last argument of 1 draws onto the given Graphics, here a white 600×800 page.
		gv.DrawGraph(pg, new Dimension(600, 800), 1);
		assertTrue(count(page, BLUE) > 0);
		assertEquals(0, count(page, 0xC0E0C0));								// background
		assertEquals(0, count(page, 0x969696));								// print button
		// 600 / 10 = 60.
		assertEquals(60, gv.XXmag1);											// a tenth of the page's width
		assertEquals(0x101010, page.getRGB(gv.Xmag1 + gv.XXmag1, gv.horizon - 20) & 0xFFFFFF);	// the plot's frame
		// The left 60 px margin stays white on all 800 rows: 48,000 pixels.
		assertEquals(60 * 800, count(page.getSubimage(0, 0, 60, 800), 0xFFFFFF));
	}

	// The rules the drawing rests on

	@Test
	void sumTurnsALeftAxisRowIntoRunningTotals() throws Exception {
		open("col=3 row=2 sum=1 D1.1=1 D1.2=2 D1.3=3 A2=1 D2.1=1 D2.2=2 D2.3=3");
		// With sum=1, row 1 becomes 1, 1+2, 1+2+3. Row 2, marked A2=1, keeps its values.
		assertArrayEquals(new float[] {1, 3, 6}, gv.data[0]);
		assertArrayEquals(new float[] {1, 2, 3}, gv.data[1]);
	}

	@Test
	void barGroupsAreRenumberedAndAStackRaisesTheAxisTop() throws Exception {
		open("col=2 row=4 M2=1 G2=7 M3=1 G3=7 M4=1 D1.1=10 D2.1=200 D3.1=200 D4.1=100 D2.2=50");
		// Rows 2 and 3 share G=7 and become group 1, row 4 becomes group 2, and barNo counts the
		// two bar groups.
		assertArrayEquals(new int[] {0, 1, 1, 2}, gv.group);
		assertEquals(2, gv.barNo);
		// Rows 2 and 3 stack 200 + 200 in column 1, so max reaches 400.
		assertEquals(400F, gv.max);
	}

	@Test
	void aMostlyNegativeChartKeepsOneStepAboveItsPeak() throws Exception {
		open("col=2 row=1 D1.1=-340 D1.2=20");
		assertEquals(50F, gv.addv);
		assertEquals(71F, gv.max);
		assertEquals(-374F, gv.min, 0.01F);
	}

	@Test
	void aMalformedDataValueIsReadAsZero() throws Exception {
		open("col=2 row=1 D1.1=12 D1.2=x1");
		// "x1" is not a number, so it is stored as 0.
		assertArrayEquals(new float[] {12, 0}, gv.data[0]);
	}
}
