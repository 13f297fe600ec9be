package xcnf.core.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/** 
 * {@link Component}を左辺にラベル,右辺にフィールドとして配置するための
 * {@link LayoutManager}実装クラス.
 * 新しいオブジェクトを構築する際にラベルの左右を区切るための境界線が指定可能である.
 * 
 * @see LayoutManager
 */
public final
class LabeledPairLayout implements LayoutManager {
	
	/**
	 * label key.
	 */
	public static final String LABEL = "label";
	
	/**
	 * field key.
	 */
	public static final String FIELD = "field";
	
	/**
	 * default gap.
	 */
	public static final int GAP_X = 7;
	
	/**
	 * default gap.
	 */
	public static final int GAP_Y = 7;
	
	/**
	 * The i-th label is paired with the i-th field in insertion order; in layout and height,
	 * entries beyond the shorter list are skipped.
	 */
	private final List<Component> labels;
	
	private final List<Component> fields;
	
	/**
	 * ラベル幅に対するフィールド幅の倍率.
	 * <code>1</code>未満のときはフィールドの推奨幅を使う.
	 */
	private int xPartitioning;
	
	private int gapX;
	
	private int gapY;
	
	/**
	 * left <code>gravity=0</code> , right <code>gravity=1</code>.
	 */
	private float labelAlignmentX;
	
	/**
	 * top <code>gravity=0</code> , bottom <code>gravity=1</code>.
	 */
	private float labelAlignmentY;
	
	/**
	 * It is the lowest value of width Label.
	 */
	private int minLabelWidth;
	
	/**
	 * 新しく{@link LabeledPairLayout}オブジェクトを構築する. このとき,初期値は以下の通りである.
	 * <table style="border-style:double;"> <tr>
	 * <td>{@link #xPartitioning}</td> <td>:</td> <td><code>0</code></td>
	 * </tr> <tr> <td>{@link #gapX}</td> <td>:</td> <td>{@linkplain #GAP_X}</td>
	 * </tr> <tr> <td>{@link #gapY}</td> <td>:</td> <td>{@linkplain #GAP_Y}</td>
	 * </tr> <tr> <td>{@link #labelAlignmentX}</td> <td>:</td> <td>0.0</td>
	 * </tr> <tr> <td>{@link #labelAlignmentY}</td> <td>:</td> <td>0.5</td>
	 * </tr> </table>
	 */
	public
	LabeledPairLayout() {
		// Partition 0 makes the preferred field width come from the widest field.
		this(0, GAP_X, GAP_Y, 0.0f, 0.5f);
	}
	
	/**
	 * 新しく{@link LabeledPairLayout}オブジェクトを構築する. このとき,初期値は以下の通りである.
	 * <table style="border-style:double;"> <tr>
	 * <td>{@link #xPartitioning}</td> <td>:</td> <td><code>param</code></td>
	 * </tr> <tr> <td>{@link #gapX}</td> <td>:</td> <td>{@linkplain #GAP_X}</td>
	 * </tr> <tr> <td>{@link #gapY}</td> <td>:</td> <td>{@linkplain #GAP_Y}</td>
	 * </tr> <tr> <td>{@link #labelAlignmentX}</td> <td>:</td> <td>0.0</td>
	 * </tr> <tr> <td>{@link #labelAlignmentY}</td> <td>:</td> <td>0.5</td>
	 * </tr> </table>
	 * 
	 * @param xPartitioning
	 *            境界線の位置
	 */
	public
	LabeledPairLayout(final int xPartitioning) {
		this(xPartitioning, GAP_X, GAP_Y, 0.0f, 0.5f);
	}
	
	/**
	 * 新しく{@link LabeledPairLayout}オブジェクトを構築する. このとき,初期値は以下の通りである.
	 * <table style="border-style:double;"> <tr>
	 * <td>{@link #xPartitioning}</td> <td>:</td> <td><code>0</code></td>
	 * </tr> <tr> <td>{@link #gapX}</td> <td>:</td> <td><code>param</code></td>
	 * </tr> <tr> <td>{@link #gapY}</td> <td>:</td> <td><code>param</code></td>
	 * </tr> <tr> <td>{@link #labelAlignmentX}</td> <td>:</td> <td>0.0</td>
	 * </tr> <tr> <td>{@link #labelAlignmentY}</td> <td>:</td> <td>0.5</td>
	 * </tr> </table>
	 * 
	 * @param xgap
	 *            枠間のXギャップ
	 * @param ygap
	 *            枠間のYギャップ
	 */
	public
	LabeledPairLayout(final int xgap, final int ygap) {
		this(0, xgap, ygap, 0.0f, 0.5f);
	}
	
	/**
	 * 新しく{@link LabeledPairLayout}オブジェクトを構築する. このとき,初期値は以下の通りである.
	 * <table style="border-style:double;"> <tr>
	 * <td>{@link #xPartitioning}</td> <td>:</td> <td><code>param</code></td>
	 * </tr> <tr> <td>{@link #gapX}</td> <td>:</td> <td><code>param</code></td>
	 * </tr> <tr> <td>{@link #gapY}</td> <td>:</td> <td><code>param</code></td>
	 * </tr> <tr> <td>{@link #labelAlignmentX}</td> <td>:</td> <td>0.0</td>
	 * </tr> <tr> <td>{@link #labelAlignmentY}</td> <td>:</td> <td>0.5</td>
	 * </tr> </table>
	 * 
	 * @param partition
	 *            境界線の位置
	 * @param xgap
	 *            枠間のXギャップ
	 * @param ygap
	 *            枠間のYギャップ
	 */
	public
	LabeledPairLayout(final int partition, final int xgap, final int ygap) {
		this(partition, xgap, ygap, 0.0f, 0.5f);
	}
	
	/**
	 * 新しく{@link LabeledPairLayout}オブジェクトを構築する.
	 * 
	 * @param partition
	 *            境界線の位置
	 * @param xgap
	 *            枠間のXギャップ
	 * @param ygap
	 *            枠間のYギャップ
	 * @param xgrav
	 *            ラベルのX方向重力
	 * @param ygrav
	 *            ラベルのY方向重力
	 */
	public
	LabeledPairLayout(final int partition, final int xgap, final int ygap,
			final float xgrav, final float ygrav) {
			// minLabelWidth is not set here and starts at 0, so the label column is only as wide
			// as the widest label.
			this.labels = new ArrayList<>();
			this.fields = new ArrayList<>();
			this.xPartitioning = partition;
			this.gapX = xgap;
			this.gapY = ygap;
			this.labelAlignmentX = xgrav;
			this.labelAlignmentY = ygrav;
		}
	
	/**
	 * set partitioning.
	 * 
	 * @param partition
	 *            境界線の位置
	 */
	public
	void setPartitioning(final int partition) {
			this.xPartitioning = partition;
		}
	
	/**
	 * get partitioning.
	 * 
	 * @return partitioning
	 */
	public
	int getPartitioning() {
			return this.xPartitioning;
		}
	
	/**
	 * set gapX.
	 * 
	 * @param gap
	 *            将来のギャップ
	 */
	public
	void setGapX(final int gap) {
			this.gapX = gap;
		}
	
	/**
	 * get gapX.
	 * 
	 * @return gapX
	 */
	public
	int getGapX() {
			return this.gapX;
		}
	
	/**
	 * set gapY.
	 * 
	 * @param gap
	 *            将来のギャップ
	 */
	public
	void setGapY(final int gap) {
			this.gapY = gap;
		}
	
	/**
	 * get gapY.
	 * 
	 * @return gapY
	 */
	public
	int getGapY() {
			return this.gapY;
		}
	
	/**
	 * set label alignment x.
	 * 
	 * @param alignment
	 *            右=1.0 左=0.0
	 */
	public
	void setLabelAlignmentX(final float alignment) {
			this.labelAlignmentX = alignment;
		}
	
	/**
	 * get label alignment x.
	 * 
	 * @return label alignment x
	 */
	public
	float getLabelAlignmentX() {
			return this.labelAlignmentX;
		}
	
	/**
	 * set label alignment y.
	 * 
	 * @param alignment
	 *            上=0.0 下=1.0
	 */
	public
	void setLabelAlignmentY(final float alignment) {
			this.labelAlignmentY = alignment;
		}
	
	/**
	 * get label alignment y.
	 * 
	 * @return label alignment y
	 */
	public
	float getLabelAlignmentY() {
			return this.labelAlignmentY;
		}
	
	/**
	 * set Min Label width.
	 * 
	 * @param labelWidth
	 *            最小ラベル幅
	 */
	public
	void setMinLabelWidth(final int labelWidth) {
			this.minLabelWidth = labelWidth;
		}
	
	/**
	 * get minimum Label width.
	 * 
	 * @return minimum Label width
	 */
	public
	int getMinLabelWidth() {
			return minLabelWidth;
		}
	
	/**
	 * get Label width.
	 * 
	 * @return Label width
	 */
	public
	int getLabelWidth() {
			int labelWidth = getMinLabelWidth();
		
			// Counts every label, paired or not, so one long label widens the whole label column.
			for (final Component comp : this.labels) {
				labelWidth = Math.max(labelWidth, comp.getPreferredSize().width);
			}
		
			return labelWidth;
		}
	
	@Override
	public
	void addLayoutComponent(final String name, final Component component) {
			// Only the exact LABEL or FIELD name is accepted; null or any other name throws.
			if (Objects.equals(name, LABEL)) {
				this.labels.add(component);
			} else if (Objects.equals(name, FIELD)) {
				this.fields.add(component);
			} else {
				throw new IllegalArgumentException(
						"illegal component name value");
			}
		}
	
	@Override
	public
	void removeLayoutComponent(final Component component) {
			// NoOp
		}
	
	@Override
	public
	Dimension preferredLayoutSize(final Container parent) {
			final Insets insets = parent.getInsets();
			final int labelWidth = getLabelWidth();
		
			final int fieldWidth;
		
			// Below 1, the field column takes the widest preferred field width. Otherwise it is
			// labelWidth times the factor: label 80 with partition 2 gives 160, for a width of
			// 80+7+160 plus insets.
			if (this.xPartitioning < 1) {
				int $fieldWidth = 0;
			
				for (final Iterator<Component> fieldIter = this.fields
						.iterator(); fieldIter.hasNext();) {
					final Component comp = fieldIter.next();
				
					$fieldWidth = Math.max($fieldWidth, comp.getPreferredSize().width);
				}
			
				fieldWidth = $fieldWidth;
			} else {
				fieldWidth = labelWidth * this.xPartitioning;
			}
		
			// Each row is as tall as its taller member, with gapY between rows; rows 20 and 24
			// with gap 7 give 20+7+24 plus insets.
			int height = insets.top;
		
			for (final Iterator<Component> labelIter = this.labels.iterator(), fieldIter = this.fields
					.iterator(); labelIter.hasNext() && fieldIter.hasNext();) {
				final Component label = labelIter.next();
				final Component field = fieldIter.next();
			
				final int compheight = Math.max(label.getPreferredSize()
						.height, field.getPreferredSize().height);
			
				height += compheight + this.gapY;
			}
		
			// Removes the gap added after the last row; with no pairs the height ends up gapY
			// below the insets sum.
			height -= this.gapY;
		
			height += insets.bottom;
		
			return new Dimension(insets.left + labelWidth + this.gapX
					+ fieldWidth + insets.right, height);
		}
	
	@Override
	public
	Dimension minimumLayoutSize(final Container parent) {
			// Minimum equals preferred, so the layout reports no smaller size it can shrink to.
			return preferredLayoutSize(parent);
		}
	
	@Override
	public
	void layoutContainer(final Container parent) {
			arrangeLabelsAndFields(parent);
		}
	
	private
	void arrangeLabelsAndFields(final Container parent) {
			final Insets insets = parent.getInsets();
		
			final int labelWidth = getLabelWidth();
			final int xPosField = insets.left + labelWidth + this.gapX;
			// Every field is stretched to this width unless partitioning is -1; a positive
			// partitioning affects only the preferred size.
			final int availableFieldWidth = parent.getSize().width
					- (xPosField + insets.right);
		
			int yPos = insets.top;
		
			final Rectangle rectangle = new Rectangle();
		
			for (final Iterator<Component> fieldIter = this.fields.iterator(), labelIter = this.labels
					.iterator(); labelIter.hasNext() && fieldIter.hasNext();) {
				final Component label = labelIter.next();
				final Component field = fieldIter.next();
			
				// The field fills the full row height; the label is shrunk to its preferred size
				// inside the labelWidth-by-height cell.
				final int height = Math.max(label.getPreferredSize().height,
						field.getPreferredSize().height);
			
				rectangle.x = insets.left;
				rectangle.y = yPos;
				rectangle.width = labelWidth;
				rectangle.height = height;
			
				// A 100x24 cell with a 60x16 label and alignment 0.0/0.5 puts the label 0 right
				// and 4 down.
				adjustForGravity(rectangle, label.getPreferredSize());
			
				label.setBounds(rectangle.x, rectangle.y, rectangle.width,
						rectangle.height);
			
				// partitioning -1: the field keeps its preferred width if it fits
				field.setBounds(
						xPosField,
						yPos,
						getPartitioning() == -1
						&& field.getPreferredSize().width < availableFieldWidth ? field
								.getPreferredSize().width
								: availableFieldWidth, height);
			
				// Same step as preferredLayoutSize, so at preferred size the last row ends at the
				// bottom inset.
				yPos += height + this.gapY;
			}
		
		}
	
	private
	void adjustForGravity(final Rectangle rectangle, final Dimension dimension) {
			// Space left in the cell; clamped at 0 so a label larger than the cell is not moved
			// back.
			final double diffx = rectangle.width > dimension.width ? rectangle.width
					- dimension.width
					: 0;
			final double diffy = rectangle.height > dimension.height ? rectangle.height
					- dimension.height
					: 0;
		
			// The int cast truncates, so a 7-pixel gap at 0.5 shifts by 3, not 4.
			rectangle.x += (int) (diffx * this.labelAlignmentX);
			rectangle.y += (int) (diffy * this.labelAlignmentY);
			rectangle.width = dimension.width;
			rectangle.height = dimension.height;
		}
	
}
