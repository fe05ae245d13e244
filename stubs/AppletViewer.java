/*
 * Stand-in for the browser's applet container (the host). JDK 17 still has java.applet but no
 * container to run an applet, and none is served for it, so this file does the host's part and
 * no more: it reads an HTML page's <applet code width height> tag and its <param name value>
 * tags, creates the applet, hands it an AppletStub and AppletContext, puts it in a Frame with a
 * status line under it, calls init(), shows the frame, then calls start(). Closing the window
 * calls stop() and destroy() and ends the program.
 *
 * Usage, after mvn test-compile: java -cp target/classes:target/test-classes AppletViewer PAGE.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {
	private static final Pattern TAG = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern.compile("([\\w.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
	private final Map<String, String> params = new HashMap<>();	// 名前は大文字小文字を区別しない
	private final Label status = new Label();
	private URL base;

	public static void main(String[] args) throws Exception {
		open(Path.of(args[0]));
	}

	/** Opens the page's applet in a new window, started, and returns it. */
	public static Applet open(Path page) throws Exception {
		AppletViewer host = new AppletViewer();
		host.base = page.toAbsolutePath().toUri().toURL();
		Map<String, String> applet = null;
		Matcher tag = TAG.matcher(Files.readString(page, StandardCharsets.UTF_8));
		while (tag.find()) {
			Map<String, String> attrs = new HashMap<>();
			Matcher a = ATTR.matcher(tag.group(2));
			while (a.find()) {
				String v = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
				attrs.put(a.group(1).toLowerCase(), v);
			}
			if (tag.group(1).equalsIgnoreCase("applet")) {
				applet = attrs;
			} else if (attrs.containsKey("name")) {
				host.params.put(attrs.get("name").toLowerCase(), attrs.getOrDefault("value", ""));
			}
		}
		if (applet == null) {
			throw new IllegalArgumentException("no <applet> tag in " + page);
		}
		String code = applet.get("code").replaceFirst("\\.class$", "");
		Applet app = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		Dimension size = new Dimension(Integer.parseInt(applet.get("width")), Integer.parseInt(applet.get("height")));
		app.setStub(host);
		app.setSize(size);
		app.setPreferredSize(size);
		Frame frame = new Frame(code);
		frame.add(app, BorderLayout.CENTER);
		frame.add(host.status, BorderLayout.SOUTH);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				app.stop();
				app.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		app.init();
		frame.pack();
		frame.setVisible(true);
		app.start();
		return app;
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	// AppletContext: only the status line does anything
	public void showStatus(String text) { status.setText(text); }
	public AudioClip getAudioClip(URL url) { return null; }
	/**
	 * Returns null where a real AppletContext would return an Image for the URL.
	 */
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
