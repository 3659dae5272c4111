/*
 * Builds and runs the application's main window: an undecorated, draggable and resizable frame
 * with four tabbed work areas, a logo and title block, its own iconify, maximize/restore and close
 * buttons, a help label and a status indicator. The static main method runs on the event thread.
 * It starts the embedded database when configured, applies Nimbus and color defaults, then builds
 * the frame and hands it the database handler. The constructor creates every widget, painting
 * 16-pixel button icons with Nimbus painters, and places them in one grid bag layout. Window
 * closing, the close button and the resize toggle share the winState flag and the dbHandler field,
 * and the database server is stopped before exit.
 */
package com.alvibex.massFWUpgrade.ui.screens;

import com.alvibex.massFWUpgrade.hsqldb.HSqlDb;
import com.alvibex.massFWUpgrade.hsqldb.HSqlDbServerHandler;
import com.alvibex.massFWUpgrade.service.devicecomm.device.LoadMib;
import com.alvibex.massFWUpgrade.ui.events.MainScreenEventHandler;
import com.alvibex.massFWUpgrade.ui.screens.device.DeviceMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.firmware.FirmwareMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.mapping.MappingMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.task.TaskMainWindow;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;
import com.alvibex.massFWUpgrade.ui.screens.util.UiUtil;
import com.alvibex.massFWUpgrade.util.ResUtil;
import com.alvibex.massFWUpgrade.util.SysErrorMsg;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Date;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.Painter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * The instance built in main is kept in the static frame field so startup code and the resize
 * listener can reach it. Each tab window receives this frame in its constructor.
 */
public class MainScreen extends JFrame {

	private static final long serialVersionUID = -2101117050218469418L;
	/**
	 * Assigned in main and read by ResizeListener to find the screen under the window.
	 */
	private static MainScreen frame;
	private JPanel contentPane;
	private JTabbedPane tabPane;
	private JLabel btnStatus;
	private JLabel btnHelpLink;
	private JButton btnResize, btnClose, btnIconify;
	/**
	 * Localized strings for every label, title and tooltip below, fetched once when the frame is
	 * created.
	 */
	private ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	private DeviceMainWindow deviceMainWindow;
	private MappingMainWindow mappingMainWindow;
	private FirmwareMainWindow firmwareMainWindow;
	private TaskMainWindow taskMainWindow;
	/**
	 * Null when the database is external, or until main assigns it; each stop call checks for null
	 * first.
	 */
	private HSqlDbServerHandler dbHandler;
	private ImageIcon imageLogo;
	private ImageIcon imageLogoScaled;
	private JLabel logo;
	private JLabel tabPaneDeviceText;
	private JLabel tabPaneMappingText;
	private JLabel tabPaneFirmwareText;
	private JLabel tabPaneTaskText;

	private int winState = 1; // 0 maximized, 1 normal size

	/**
	 * Scratch image, graphics context and saved composite, reused in turn for each icon painted in
	 * the constructor; being static, they are shared by all instances.
	 */
	private static BufferedImage img;
	private static Graphics2D g2;
	private static Composite old;

	private ImageIcon statusIdleIcon;
	private ImageIcon statusRunningIcon;
	private ImageIcon iconifyIcon;
	private ImageIcon resizeMinIcon;
	private ImageIcon resizeMaxIcon;
	private ImageIcon closeIcon;
	private ImageIcon helpIcon;
	private ImageIcon vertivSymbolIcon;

	private Dimension minSize;
	private Dimension maxSize;

	/**
	 * Sum of usable widths, each display width minus its left and right insets, over all screens;
	 * for example 1920 + 1280 gives 3200 when there are no insets.
	 */
	public static int maxWidth = 0;
	/**
	 * Smallest screen height less that screen's top and bottom insets, as computed by the
	 * constructor's screen scan.
	 */
	public static int maxHeight;

	/**
	 * Inset totals of the last screen examined; both the constructor and ResizeListener overwrite
	 * them for each screen they check.
	 */
	private int insetWidthTotal;
	private int insetHeightTotal;

	/**
	 * Launch the application.
	 */
	@SuppressWarnings("unchecked")
	public static void main(final String[] args) {
		// All startup runs on the event dispatch thread, so Swing setup and the database start
		// happen in order before the window appears.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The server is started only in internal mode; otherwise the reference is set to
				// null so that no shutdown is attempted later.
				HSqlDb dbEmbedded = HSqlDb.instance().configure();
				if (dbEmbedded.isUseInternal()) {
					dbEmbedded.start();
				} else {
					dbEmbedded = null;
					// TODO log info
				}
				// initiate UI
				try {
					try {
						// Picks Nimbus by display name; the painter lookups in the constructor use
						// Nimbus keys, so they depend on this choice.
						for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
							if ("Nimbus".equals(info.getName())) {
								UIManager.setLookAndFeel(info.getClassName());
								break;
							}
						}
					} catch (Exception e) {
						// If Nimbus is not available, keep the default look and feel.
					} finally {
						// set default UI css styles
						UIManager.put("control", Globals.vertivGrayColor);
						UIManager.put("info", Globals.vertivLightGrayColor);
						UIManager.put("nimbusAlertYellow", Globals.vertivGrayColor);
						UIManager.put("nimbusBase", Globals.vertivBlackColor);
						UIManager.put("nimbusDisabledText", Globals.vertivDarkWhiteColor);
						UIManager.put("nimbusFocus", Globals.vertivOrangeColor);
						UIManager.put("nimbusGreen", Globals.vertivGrayColor);
						UIManager.put("nimbusInfoBlue", Globals.vertivGrayColor);
						UIManager.put("nimbusLightBackground", Globals.vertivGrayColor);
						UIManager.put("nimbusOrange", Globals.vertivGrayColor);
						UIManager.put("nimbusRed", Globals.vertivGrayColor);
						UIManager.put("nimbusSelectedText", Globals.vertivWhiteColor);
						UIManager.put("nimbusSelectionBackground", Globals.vertivOrangeColor);
						UIManager.put("text", Globals.vertivWhiteColor);
						UIManager.put("nimbusBorder", Globals.vertivBlackColor);
						UIManager.put("nimbusSelection", Globals.vertivOrangeColor);
						UIManager.put("nimbusBlueGrey", Globals.vertivGrayColor);

						// Caps the scroll bar thumb at 20 by 20 pixels.
						UIManager.put("ScrollBar.maximumThumbSize", new Dimension(20, 20));

						// Puts file choosers in read-only mode, so the dialog offers no creating
						// or renaming of entries.
						UIManager.put("FileChooser.readOnly", Boolean.TRUE);

						// Must come before the frame is constructed, because the flag only affects
						// frames created after it is set.
						JFrame.setDefaultLookAndFeelDecorated(true);

					}

					// The constructor builds every widget; the frame is then centered on the
					// default screen and shown.
					frame = new MainScreen();
					frame.setLocationRelativeTo(null);
					frame.setResizable(true);
					frame.setVisible(true);

					// Make sure UI is updated before we try to connect device
					
					SwingUtilities.updateComponentTreeUI(frame);
					// Pack sizes the frame to its preferred size, which the constructor fixes at
					// minSize, after the tree refresh has applied the defaults to components that
					// already exist.
					frame.pack();
					// The startup warning from SysErrorMsg is shown with this frame as its parent,
					// before the database handler is attached.
					UiUtil.createWarningDialogWithMessage(SysErrorMsg.startupDeviceDisc(), MainScreen.frame);
					
					// Hands over the embedded database, or null when it is external, so that
					// window closing and the close button can stop it.
					frame.setDbHandler(dbEmbedded);

				} catch (Exception e) {
					// If building the UI fails, the database started above is shut down so its
					// server does not outlive the failed start.
					if (dbEmbedded != null) {
						dbEmbedded.shutdown();
					}
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stops the database server when the window is closing. The super call then runs the default
	 * close operation, which exits the application.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (WindowEvent.WINDOW_CLOSING == e.getID()) {
			if (dbHandler != null)
				dbHandler.stopDbServer();
		}
		super.processWindowEvent(e);
	}

	/**
	 * Create the frame.
	 */
	@SuppressWarnings("unchecked")
	public MainScreen() {
		// MIB data is loaded before any tab window is built.
		LoadMib.initialMibNode();
		// Scans every screen. For each screen, h becomes that screen's height less its top and
		// bottom insets when the height is below the current h. For example, screens 1080 and 900
		// pixels tall with a 40-pixel taskbar give 1040, then 860.
		int w = Integer.MAX_VALUE, h = Integer.MAX_VALUE;
		for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			DisplayMode dm = gd.getDisplayMode();
			insetWidthTotal = Toolkit.getDefaultToolkit().getScreenInsets(gd.getDefaultConfiguration()).left
					+ Toolkit.getDefaultToolkit().getScreenInsets(gd.getDefaultConfiguration()).right;
			maxWidth += dm.getWidth() - insetWidthTotal;
			w = (dm.getHeight() < w) ? dm.getWidth() : w;
			insetHeightTotal = Toolkit.getDefaultToolkit().getScreenInsets(gd.getDefaultConfiguration()).top
					+ Toolkit.getDefaultToolkit().getScreenInsets(gd.getDefaultConfiguration()).bottom;
			h = (dm.getHeight() < h) ? dm.getHeight() - insetHeightTotal : h;
			maxHeight = h;
		}

		// The frame starts at minSize, 1020 by 400, which serves as both the minimum and the
		// preferred size, so every pack returns the frame to it.
		maxSize = new Dimension(w, h);
		minSize = new Dimension(1020, 400);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // TODO to be replaced
														// by a shut down
														// handler
		setMinimumSize(minSize);
		setPreferredSize(minSize);
		// A drawn border takes the place of the native frame; setUndecorated is only allowed while
		// the frame is not displayable, which holds here because it has not been shown yet.
		getRootPane().setBorder(BorderFactory.createLineBorder(UIManager.getColor("nimbusBorder")));
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.FRAME);

		// Window dragging and edge resizing are handed to ComponentMover and ComponentResizer,
		// both registered on the windows that exist when the constructor runs; the resizer gets
		// minSize as its lower bound.
		ComponentMover cm = new ComponentMover();
		cm.setAutoLayout(true);
		cm.setDragInsets(new Insets(20, 20, 20, 20));
		cm.registerComponent(Frame.getWindows());

		ComponentResizer cr = new ComponentResizer();
		cr.setSnapSize(new Dimension(10, 10));
		cr.setDragInsets(new Insets(5, 5, 5, 5));
		cr.setMinimumSize(minSize);
		cr.registerComponent(Frame.getWindows());

		// Font defaults are set before any tab window is created, so the components built below
		// use them; tooltips get a smaller 10-point font.
		Font font = new Font("Calibre", Font.PLAIN, 12);
		javax.swing.UIManager.put("TitledBorder.font", font);
		javax.swing.UIManager.put("Panel.font", font);
		javax.swing.UIManager.put("ScrollPane.font", font);
		javax.swing.UIManager.put("TableHeader.font", font);
		javax.swing.UIManager.put("Table.font", font);
		javax.swing.UIManager.put("Button.font", font);
		javax.swing.UIManager.put("RadioButton.font", font);
		javax.swing.UIManager.put("CheckBox.font", font);
		javax.swing.UIManager.put("ComboBox.font", font);
		javax.swing.UIManager.put("TextField.font", font);
		javax.swing.UIManager.put("TextPane.font", font);
		javax.swing.UIManager.put("TextArea.font", font);
		javax.swing.UIManager.put("PasswordField.font", font);
		javax.swing.UIManager.put("Label.font", font);
		javax.swing.UIManager.put("TabbedPane.font", font);
		javax.swing.UIManager.put("ToolTip.font", new Font("Calibre", Font.PLAIN, 10));

		// Only the iconified case acts. It resets winState to normal and gives the resize button
		// its maximize icon and tooltip, so the first click after restoring maximizes.
		addWindowStateListener(new WindowStateListener() {
			public void windowStateChanged(WindowEvent windowStateEvent) {
				if (windowStateEvent.getNewState() == Frame.NORMAL) {
					// TODO custom min
				} else if (windowStateEvent.getNewState() == (Frame.NORMAL | Frame.MAXIMIZED_BOTH)) {
					// TODO custom max
				} else if (windowStateEvent.getNewState() == Frame.ICONIFIED) {
					winState = 1;
					btnResize.setToolTipText(bundle.getString("ToolTip.MainWindow.JButton.ResizeMax"));
					btnResize.setIcon(resizeMaxIcon);
				}
			}
		});

		// The logo image is read from the resource path before it is scaled and set on the label.
		try {
			imageLogo = new ImageIcon(ImageIO.read(ResUtil.getImgLogoPath()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Scale icon
		Image imgScale = imageLogo.getImage();
		Image imgScaleHelper = imageLogo.getImage();

		// A width of -1 keeps the aspect ratio while the height becomes 75; for example, a 300 by
		// 100 image scales to 225 by 75.
		imageLogoScaled = new ImageIcon(imgScale.getScaledInstance(-1, 75, java.awt.Image.SCALE_SMOOTH));
		logo = new JLabel();
		logo.setIcon(imageLogoScaled);

		try {
			vertivSymbolIcon = new ImageIcon(ImageIO.read(ResUtil.getImgVertivSymbolPath()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Scale icon
		Image imgScaleSymbol = vertivSymbolIcon.getImage();
		Image imgScaleSymbolHelper = vertivSymbolIcon.getImage();
		// The window icon is the symbol scaled to 32 by 32, whatever its original proportions.
		setIconImage(imgScaleSymbol.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH)); // TODO
																							// is
																							// this
																							// the
																							// right
																							// size?

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		// The frame's content pane holds every widget in a single GridBagLayout grid.
		getContentPane().setLayout(new GridBagLayout());

		logo.setFont(new Font("Calibre", Font.ITALIC, 18));
		logo.setVerticalTextPosition(SwingConstants.CENTER);
		// The logo label shows the acronym and version from the bundle next to the scaled image,
		// indented with leading spaces.
		logo.setText("     " + bundle.getString("MainScreen.TitleAcronym") + " " + bundle.getString("MainScreen.Version"));
		JLabel title1Label = new JLabel("    " + bundle.getString("MainScreen.Title1"));
		title1Label.setFont(new Font("Calibre", Font.ITALIC, 10));
		JLabel title2Label = new JLabel("    " + bundle.getString("MainScreen.Title2"));
		title2Label.setFont(new Font("Calibre", Font.ITALIC, 10));
		JLabel title3Label = new JLabel("    " + bundle.getString("MainScreen.Title3"));
		title3Label.setFont(new Font("Calibre", Font.ITALIC, 10));
		JLabel title4Label = new JLabel("    " + bundle.getString("MainScreen.Title4"));
		title4Label.setFont(new Font("Calibre", Font.ITALIC, 10));
		// Shows the moment the frame was built.
		JLabel dateLabel = new JLabel("    " + (new Date()) + "  ");
		dateLabel.setFont(new Font("Calibre", Font.ITALIC, 10));
		// Nimbus per-component overrides, applied to the components that receive this map: zero
		// content margins let each 16 by 16 icon fill its control, and the black background and
		// orange slider colors come with it.
		UIDefaults defaults = new UIDefaults();
		defaults.put("Button.contentMargins", new Insets(0, 0, 0, 0));
		defaults.put("Button.background", Globals.vertivBlackColor);

		defaults.put("Slider.foreground", Globals.vertivOrangeColor); // vertivOrangeColor
		defaults.put("Slider.disabledText", Globals.vertivOrangeColor); // vertivOrangeColor

		// Every icon below is made the same way. A new 16 by 16 ARGB image is cleared to full
		// transparency with AlphaComposite.Clear, the previous composite is restored, and then a
		// Nimbus painter draws into it.
		int w1 = 16;
		int h1 = 16;
		btnStatus = new JLabel();
		btnStatus.setToolTipText(bundle.getString("ToolTip.MainWindow.JButton.Status"));
		img = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_ARGB);
		g2 = img.createGraphics();
		old = g2.getComposite();
		g2.setComposite(AlphaComposite.Clear);
		g2.fillRect(0, 0, w1, h1);
		g2.setComposite(old);
		((Painter) UIManager.get("Slider:SliderThumb[Pressed].backgroundPainter")).paint(g2, null, w1, h1);
		// The pressed slider thumb becomes the running icon; the enabled thumb painted next
		// becomes the idle icon, which is shown first.
		statusRunningIcon = new ImageIcon(img);

		img = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_ARGB);
		g2 = img.createGraphics();
		old = g2.getComposite();
		g2.setComposite(AlphaComposite.Clear);
		g2.fillRect(0, 0, w1, h1);
		g2.setComposite(old);
		((Painter) UIManager.get("Slider:SliderThumb[Enabled].backgroundPainter")).paint(g2, null, w1, h1);

		statusIdleIcon = new ImageIcon(img);
		btnStatus.setIcon(statusIdleIcon);
		btnStatus.setPreferredSize(new Dimension(w1, h1));
		// The zero-margin overrides let the status icon fill its 16 by 16 label.
		btnStatus.putClientProperty("Nimbus.Overrides", defaults);

		btnHelpLink = new JLabel();
		btnHelpLink.setToolTipText(bundle.getString("ToolTip.MainWindow.JButton.HelpLink"));
		img = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_ARGB);
		g2 = img.createGraphics();
		old = g2.getComposite();
		g2.setComposite(AlphaComposite.Clear);
		g2.fillRect(0, 0, w1, h1);
		g2.setComposite(old);
		((Painter) UIManager.get("OptionPane[Enabled].questionIconPainter")).paint(g2, null, w1, h1);
		helpIcon = new ImageIcon(img);
		btnHelpLink.setIcon(helpIcon);
		btnHelpLink.setPreferredSize(new Dimension(w1, h1));
		btnHelpLink.putClientProperty("Nimbus.Overrides", defaults);
		// The help label and the three title buttons are not focusable, so clicking them leaves
		// keyboard focus where it was.
		btnHelpLink.setFocusable(false);

		btnClose = new JButton();
		btnClose.setToolTipText(bundle.getString("ToolTip.MainWindow.JButton.Close"));
		// The close button goes through CloseListener, which stops the database and exits without
		// a window-closing event.
		btnClose.addActionListener(new CloseListener());
		img = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_ARGB);
		g2 = img.createGraphics();
		old = g2.getComposite();
		g2.setComposite(AlphaComposite.Clear);
		g2.fillRect(0, 0, w1, h1);
		g2.setComposite(old);
		((Painter) UIManager.get("InternalFrame:InternalFrameTitlePane:\"InternalFrameTitlePane.closeButton\"[Enabled+WindowNotFocused].backgroundPainter")).paint(g2, null, w1, h1);
		closeIcon = new ImageIcon(img);
		btnClose.setIcon(closeIcon);
		btnClose.setPreferredSize(new Dimension(w1, h1));
		btnClose.putClientProperty("Nimbus.Overrides", defaults);
		btnClose.setFocusable(false);

		btnResize = new JButton();
		btnResize.setToolTipText(bundle.getString("ToolTip.MainWindow.JButton.ResizeMax"));
		btnResize.addActionListener(new ResizeListener());
		img = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_ARGB);
		g2 = img.createGraphics();
		old = g2.getComposite();
		g2.setComposite(AlphaComposite.Clear);
		g2.fillRect(0, 0, w1, h1);
		g2.setComposite(old);
		((Painter) UIManager.get("InternalFrame:InternalFrameTitlePane:\"InternalFrameTitlePane.maximizeButton\"[Enabled+WindowNotFocused].backgroundPainter")).paint(g2, null, w1, h1);
		// The resize button has two icons: the maximize look while the window is normal, and the
		// maximized look while winState is 0. ResizeListener and the state listener swap them.
		resizeMaxIcon = new ImageIcon(img);

		img = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_ARGB);
		g2 = img.createGraphics();
		old = g2.getComposite();
		g2.setComposite(AlphaComposite.Clear);
		g2.fillRect(0, 0, w1, h1);
		g2.setComposite(old);
		((Painter) UIManager.get("InternalFrame:InternalFrameTitlePane:\"InternalFrameTitlePane.maximizeButton\"[Enabled+WindowMaximized+WindowNotFocused].backgroundPainter")).paint(g2, null, w1, h1);
		resizeMinIcon = new ImageIcon(img);

		btnResize.setIcon(resizeMaxIcon);
		btnResize.setPreferredSize(new Dimension(w1, h1));
		btnResize.putClientProperty("Nimbus.Overrides", defaults);
		btnResize.setFocusable(false);

		btnIconify = new JButton();
		btnIconify.setToolTipText(bundle.getString("ToolTip.MainWindow.JButton.Iconify"));
		btnIconify.addActionListener(new IconifyListener());
		img = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_ARGB);
		g2 = img.createGraphics();
		old = g2.getComposite();
		g2.setComposite(AlphaComposite.Clear);
		g2.fillRect(0, 0, w1, h1);
		g2.setComposite(old);
		((Painter) UIManager.get("InternalFrame:InternalFrameTitlePane:\"InternalFrameTitlePane.iconifyButton\"[Enabled+WindowNotFocused].backgroundPainter")).paint(g2, null, w1, h1);
		iconifyIcon = new ImageIcon(img);
		btnIconify.setIcon(iconifyIcon);
		btnIconify.setPreferredSize(new Dimension(w1, h1));
		btnIconify.putClientProperty("Nimbus.Overrides", defaults);
		btnIconify.setFocusable(false);

		// Releases the graphics context used for the last icon.
		g2.dispose();

		tabPane = new JTabbedPane();
		tabPane.setTabPlacement(SwingConstants.TOP);
		deviceMainWindow = new DeviceMainWindow(this);
		mappingMainWindow = new MappingMainWindow(this);
		firmwareMainWindow = new FirmwareMainWindow(this);
		taskMainWindow = new TaskMainWindow(this);

		// The order of these calls fixes the tab indexes (0 device, 1 mapping, 2 firmware, 3
		// task), which the label fields and setTabPaneTextColorHighlight rely on.
		tabPane.add(bundle.getString("MainScreen.Label.Device"), deviceMainWindow);
		tabPane.add(bundle.getString("MainScreen.Label.Mapping"), mappingMainWindow);
		tabPane.add(bundle.getString("MainScreen.Label.Firmware"), firmwareMainWindow);
		tabPane.add(bundle.getString("MainScreen.Label.Task"), taskMainWindow);

		tabPane.setSelectedIndex(0);
		tabPane.setFocusable(false);
		// Tab titles are copied into labels installed as tab components, so each tab's text color
		// can be set; the first tab starts selected and orange.
		tabPaneDeviceText = new JLabel(tabPane.getTitleAt(0));
		tabPaneMappingText = new JLabel(tabPane.getTitleAt(1));
		tabPaneFirmwareText = new JLabel(tabPane.getTitleAt(2));
		tabPaneTaskText = new JLabel(tabPane.getTitleAt(3));

		tabPaneDeviceText.setForeground(Globals.vertivOrangeColor);
		tabPane.setTabComponentAt(0, tabPaneDeviceText);
		tabPane.setToolTipTextAt(0, bundle.getString("ToolTip.MainScreen.Label.Device"));
		
		tabPaneMappingText.setForeground(Globals.vertivBlackColor);
		tabPane.setTabComponentAt(1, tabPaneMappingText);
		tabPane.setToolTipTextAt(1, bundle.getString("ToolTip.MainScreen.Label.Mapping"));

		tabPaneFirmwareText.setForeground(Globals.vertivBlackColor);
		tabPane.setTabComponentAt(2, tabPaneFirmwareText);
		tabPane.setToolTipTextAt(2, bundle.getString("ToolTip.MainScreen.Label.Firmware"));

		tabPaneTaskText.setForeground(Globals.vertivBlackColor);
		tabPane.setTabComponentAt(3, tabPaneTaskText);
		tabPane.setToolTipTextAt(3, bundle.getString("ToolTip.MainScreen.Label.Task"));

		// The tab pane sits on row 2 and spans four columns; weighty 1 gives it all extra height
		// as the window grows.
		GridBagConstraints gbc_tabPane = new GridBagConstraints();
		gbc_tabPane.gridx = 0;
		gbc_tabPane.gridy = 2;
		gbc_tabPane.gridwidth = 4;
		gbc_tabPane.gridheight = 1;
		gbc_tabPane.weightx = 0.0;
		gbc_tabPane.weighty = 1.0;
		gbc_tabPane.anchor = GridBagConstraints.NORTHWEST;
		gbc_tabPane.fill = GridBagConstraints.BOTH;

		// The logo takes column 0 of row 0 with weightx 1, so it absorbs extra width and pushes
		// the later columns to the right.
		GridBagConstraints gbc_logo = new GridBagConstraints();
		gbc_logo.gridx = 0;
		gbc_logo.gridy = 0;
		gbc_logo.gridwidth = 1;
		gbc_logo.gridheight = 1;
		gbc_logo.weightx = 1.0;
		gbc_logo.weighty = 0.0;
		gbc_logo.anchor = GridBagConstraints.NORTHWEST;
		gbc_logo.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(logo, gbc_logo);
		getContentPane().add(tabPane, gbc_tabPane);

		// The title buttons share row 0. Iconify sits in the logo's cell at its NORTHEAST corner,
		// and resize and close go in columns 1 and 2.
		GridBagConstraints gbc_mmb = new GridBagConstraints();
		gbc_mmb.gridx = 0;
		gbc_mmb.gridy = 0;
		gbc_mmb.gridwidth = 1;
		gbc_mmb.gridheight = 1;
		gbc_mmb.weightx = 0.0;
		gbc_mmb.weighty = 0.0;
		gbc_mmb.anchor = GridBagConstraints.NORTHEAST;

		getContentPane().add(btnIconify, gbc_mmb);
		gbc_mmb.gridx = 1;
		getContentPane().add(btnResize, gbc_mmb);
		gbc_mmb.gridx = 2;
		getContentPane().add(btnClose, gbc_mmb);

		// One constraints object is reused by changing gridx and gridy. The help label goes to
		// column 1, row 1 and the status label to column 2, row 7. The four title lines fill rows
		// 3 to 6 of column 0, with the date in row 7.
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.gridx = 1;
		gbc_label.gridy = 1;
		gbc_label.gridwidth = 1;
		gbc_label.gridheight = 1;
		gbc_label.weightx = 0.0;
		gbc_label.weighty = 0.0;
		gbc_label.anchor = GridBagConstraints.NORTHWEST;
		getContentPane().add(btnHelpLink, gbc_label);
		gbc_label.gridy = 7;
		gbc_label.gridx = 2;
		getContentPane().add(btnStatus, gbc_label);
		gbc_label.gridx = 0;
		gbc_label.gridy = 3;
		getContentPane().add(title1Label, gbc_label);
		gbc_label.gridy = 4;
		getContentPane().add(title2Label, gbc_label);
		gbc_label.gridy = 5;
		getContentPane().add(title3Label, gbc_label);
		gbc_label.gridy = 6;
		getContentPane().add(title4Label, gbc_label);
		gbc_label.gridy = 7;
		getContentPane().add(dateLabel, gbc_label);

		this.setLocationRelativeTo(null);
		// The event handler is constructed with this frame; no reference to it is kept here.
		@SuppressWarnings("unused")
		MainScreenEventHandler handler = new MainScreenEventHandler(this);
	}

	public MainScreen getMainScreen() {
		return this;
	}

	// For toggling device detect status
	// TODO change to percentage or battery
	public void toggleStatus(boolean toggle) {
		// With false the idle icon is set. With true the icon flips between running and idle,
		// judged by identity of the current icon, so repeated true calls make it blink.
		if (!toggle) {
			btnStatus.setIcon(statusIdleIcon);
		} else {
			if (btnStatus.getIcon() == statusRunningIcon) {
				btnStatus.setIcon(statusIdleIcon);
			} else {
				btnStatus.setIcon(statusRunningIcon);
			}
		}
	}

	public JLabel getHelpLink() {
		return this.btnHelpLink;
	}

	public void setHelpLink(JLabel btn) {
		this.btnHelpLink = btn;
	}

	public JTabbedPane getTabPane() {
		return tabPane;
	}

	public void setTabPane(JTabbedPane tabPane) {
		this.tabPane = tabPane;
	}

	public void setTabPaneTextColorHighlight(int index) {

		// Orange marks the tab at index and black marks all others; an index outside 0 to 3 leaves
		// every tab black.
		if (index == 0) {
			tabPaneDeviceText.setForeground(Globals.vertivOrangeColor);
		} else {
			tabPaneDeviceText.setForeground(Globals.vertivBlackColor);
		}
		if (index == 1) {
			tabPaneMappingText.setForeground(Globals.vertivOrangeColor);
		} else {
			tabPaneMappingText.setForeground(Globals.vertivBlackColor);
		}
		if (index == 2) {
			tabPaneFirmwareText.setForeground(Globals.vertivOrangeColor);
		} else {
			tabPaneFirmwareText.setForeground(Globals.vertivBlackColor);
		}
		if (index == 3) {
			tabPaneTaskText.setForeground(Globals.vertivOrangeColor);
		} else {
			tabPaneTaskText.setForeground(Globals.vertivBlackColor);
		}
	}

	public DeviceMainWindow getDeviceMainWindow() {
		return deviceMainWindow;
	}

	public void setDeviceMainWindow(DeviceMainWindow deviceMainWindow) {
		this.deviceMainWindow = deviceMainWindow;
	}

	public MappingMainWindow getMappingMainWindow() {
		return mappingMainWindow;
	}

	public void setMappingMainWindow(MappingMainWindow mappingMainWindow) {
		this.mappingMainWindow = mappingMainWindow;
	}

	public FirmwareMainWindow getFirmwareMainWindow() {
		return firmwareMainWindow;
	}

	public void setFirmwareMainWindow(FirmwareMainWindow firmwareMainWindow) {
		this.firmwareMainWindow = firmwareMainWindow;
	}

	public TaskMainWindow getTaskMainWindow() {
		return taskMainWindow;
	}

	public void setTaskMainWindow(TaskMainWindow taskMainWindow) {
		this.taskMainWindow = taskMainWindow;
	}

	public HSqlDbServerHandler getDbHandler() {
		return dbHandler;
	}

	public void setDbHandler(HSqlDbServerHandler dbHandler) {
		this.dbHandler = dbHandler;
	}

	/**
	 * Toggles between maximized (winState 0) and normal (1), using the first screen whose bounds
	 * contain the frame's top-left corner.
	 */
	private class ResizeListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (winState == 0) {
				// TODO: use state backup to maximize in another screen to
				// maximize next time
				btnResize.setToolTipText(bundle.getString("ToolTip.MainWindow.JButton.ResizeMax"));
				btnResize.setIcon(resizeMaxIcon);
				// Restoring shrinks the frame to minSize, then centers it on the screen holding
				// its corner. On a 1920 by 1080 screen at the origin, the center 960, 540 less
				// half of 1020 by 400 gives location 450, 340. If no screen matches, the location
				// is kept.
				setSize(minSize.width, minSize.height);
				setExtendedState(Frame.NORMAL);
				Point p = frame.getLocation();
				for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
					if (gd.getDefaultConfiguration().getBounds().contains(p)) {
						int x = (int) (gd.getDefaultConfiguration().getBounds().getCenterX());
						int y = (int) (gd.getDefaultConfiguration().getBounds().getCenterY());
						Point newPoint = new Point();
						newPoint.x = x - (frame.getWidth() / 2);
						newPoint.y = y - (frame.getHeight() / 2);
						setLocation(newPoint);
						break;
					}
				}
				// The refresh and pack settle the size back at the preferred minSize.
				SwingUtilities.updateComponentTreeUI(getMainScreen());
				getMainScreen().pack();
				winState = 1;
			} else if (winState == 1) {
				btnResize.setToolTipText(bundle.getString("ToolTip.MainWindow.JButton.ResizeMin"));
				btnResize.setIcon(resizeMinIcon);
				// Maximizing sets the extended state, then sets the size explicitly to that
				// screen's display size less its insets; for example, 1920 by 1080 with a 40-pixel
				// bottom bar gives 1920 by 1040.
				setExtendedState(JFrame.MAXIMIZED_VERT | JFrame.MAXIMIZED_HORIZ);
				Point p = frame.getLocation();
				for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
					if (gd.getDefaultConfiguration().getBounds().contains(p)) {
						DisplayMode dm = gd.getDisplayMode();
						insetWidthTotal = Toolkit.getDefaultToolkit().getScreenInsets(gd.getDefaultConfiguration()).left
								+ Toolkit.getDefaultToolkit().getScreenInsets(gd.getDefaultConfiguration()).right;
						int w = dm.getWidth() - insetWidthTotal;
						insetHeightTotal = Toolkit.getDefaultToolkit().getScreenInsets(gd.getDefaultConfiguration()).top
								+ Toolkit.getDefaultToolkit().getScreenInsets(gd.getDefaultConfiguration()).bottom;
						int h = dm.getHeight() - insetHeightTotal;
						setSize(w, h);
						break;
					}
				}
				winState = 0;

			}
		}
	}

	/**
	 * Stops the database server, if one was handed over, and ends the process directly, without
	 * going through the window-closing event.
	 */
	private class CloseListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (dbHandler != null)
				dbHandler.stopDbServer();
			System.exit(0);
		}
	}

	private class IconifyListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Iconifying fires the window state listener, which resets winState and the resize
			// button to their normal-size values.
			setExtendedState(JFrame.ICONIFIED);

		}
	}

}
