/*
 * Finds a shortest grid path with an A* search. Bit 0 of each nMAP cell marks it blocked.
 * startInit resets every Node and runs searchPath from the start cell, then result follows father
 * links back from the target into Result. Node.in holds each cell's state: 0 untouched, 1 open, 2
 * closed.
 */
package jdev;

import java.util.Vector;

public class FindRound {
	byte _x1;

	byte _y1;
	byte _x2;
	byte _y2;
	protected Games game;
	protected byte[][] nMDir;
	protected int[][] nMAP;
	Vector open;
	Vector close;
	Vector Result;
	Vector C_drawObjs;
	protected Node[][] _node;
	Node current;

	/**
	 * Loop counters and coordinates are bytes, so w and h must be at most 127. Node [i][j] gets x
	 * = j and y = i.
	 */
	public FindRound(Games f, byte x1, byte y1, byte x2, byte y2, byte[][] nTDir, int w, int h) {

		_x1 = x1;
		_y1 = y1;
		_x2 = x2;
		_y2 = y2;
		game = f;
		nMDir = nTDir;
		nMAP = new int[h][w];
		open = new Vector(10);
		close = new Vector(10);
		Result = new Vector();
		_node = new Node[nMAP.length][nMAP[0].length];
		for (byte i = 0; i < nMAP.length; i++) {
			for (byte j = 0; j < nMAP[0].length; j++) {
				_node[i][j] = new Node(null, j, i);
			}
		}
		current = new Node(null, x1, y1);
	}

	void setMapInit(int[][] nGameMap) {
		for (int i = 1; i < nGameMap.length - 1; i++) {
			for (int j = 1; j < nGameMap[0].length - 1; j++) {
				// Only interior cells are examined. A zero tile index blocks the cell. For
				// example, index 3 gives nm 6, and the cell is blocked when the low four bits of
				// mapItem[5] are set.
				int nm = ((nGameMap[i][j] >> game.mapInfo[1]) & game.nMask[0]) * 2;
				if (nm< 2){
					nMAP[i][j] |= 0x01;
					continue;
				}
					
				
				if ((game.mapItem[nm - 1] & 0x0F) != 0) {
					nMAP[i][j] |= 0x01;
				}
			}
		}
	}

	void setMap(int x3, int y3) {
		nMAP[y3][x3] |= 0x01;
	}

	void setClearMap(int x3, int y3) {
		nMAP[y3][x3] &= ~0x01;
	}

	void startInit(byte x1, byte y1, byte x2, byte y2, byte[][] nTDir) {
		Result.removeAllElements();
		open.removeAllElements();
		close.removeAllElements();
		_x1 = x1;
		_y1 = y1;
		_x2 = x2;
		_y2 = y2;
		nMDir = nTDir;
		for (byte i = 0; i < nMAP.length; i++) {
			for (byte j = 0; j < nMAP[0].length; j++) {
				_node[i][j].father = null;
				_node[i][j].x = j;
				_node[i][j].y = i;
				_node[i][j].in = 0;
			}
		}
		// The start is a fresh fatherless Node rather than the grid node, so Result begins at the
		// step after the start. Its f of Integer.MAX_VALUE lets the first neighbour take the head
		// of the open list.
		current = new Node(null, x1, y1);
		current.f = Integer.MAX_VALUE;
		addOpenNode(current);
		searchPath();
		result();
	}

	void result() {
		Node node = _node[_y2][_x2];

		// Only a closed target yields a path, and each cell is put at the front so Result runs
		// from the start toward the target. Result stays empty when start equals target or when
		// open runs dry.
		if (_node[_y2][_x2].in == 2) {
			while (node.father != null) {
				Result.insertElementAt(new byte[] { node.x, node.y }, 0);
				node = node.father;
			}
		}
	}

	private void addOpenNode(Node node) {
		node.in = 1;
		// The head therefore holds the lowest f inserted since it became the head.
		if (open.size() == 0) {
			open.addElement(node);
		} else if (node.f <= ((Node) open.elementAt(0)).f) {
			open.insertElementAt(node, 0);
		} else {
			open.addElement(node);
		}
	}

	public void searchPath() {
		while (current.x != _x2 || current.y != _y2) {
			Node node;
			for (int i = 0; i < nMDir.length; i++) {
				byte x = (byte) (nMDir[i][0] + current.x);
				byte y = (byte) (nMDir[i][1] + current.y);
				if (x < 0 || x >= nMAP[0].length || y < 0 || y >= nMAP.length) {
					continue;
				}
				if (x == current.x && y == current.y) {
					continue;
				}

				int m = nMAP[y][x];

				if (((m >> 0) & 0x01) == 1) {
					continue;
				}

				node = _node[y][x];

				if (node.in == 2) {
					continue;
				}
				if (node.in == 0) {
					node.in = 1;
					node.father = current;
					setFHG(node);
					addOpenNode(node);
				} else {
					// An open neighbour takes current as its father only when its f does not grow,
					// and it is then reinserted. Otherwise its old father and costs are restored.
					Node father = node.father;
					node.father = current;
					int oldf = node.f;

					setFHG(node);
					if (node.f > oldf) {
						node.father = father;
						setFHG(node);
					} else {
						open.removeElement(node);
						addOpenNode(node);
					}
				}
			}
			open.removeElement(current);

			if (open.size() == 0) {
				return;
			}
			close.addElement(current);
			current.in = 2;
			node = getLowestNode();
			current = node;
		}
		if (current.in != 2) {
			current.in = 2;
			close.addElement(current);

		}
	}

	private Node getLowestNode() {
		Node node = open.size() == 0 ? null : (Node) open.elementAt(0);
		// Only the head is kept minimal, so a removed head leaves the lowest anywhere in the list.
		for (int i = 1; i < open.size(); i++) {
			if (((Node) open.elementAt(i)).f < node.f) {
				node = (Node) open.elementAt(i);
			}
		}
		return node;
	}

	private void setFHG(Node node) {

		// For example, a node at (3,4) heading to (6,2) whose father has g 2 gets h 5, g 3 and f
		// 8.
		int h = Math.abs(Math.abs(node.x - _x2) + Math.abs(node.y - _y2));

		node.g = node.father.g + 1;

		node.f = node.g + h;
	}

	class Node {

		byte in = 0;

		int f = 0;

		int g = 0;

		Node father;

		byte x;

		byte y;

		public Node(Node father, byte x, byte y) {

			this.father = father;

			this.x = x;

			this.y = y;

		}

	}

	void release(boolean del) {
		// With del set, the finder gives up all its tables and cannot search again. Otherwise only
		// the three lists are emptied and trimmed.
		if (del) {
			open = null;
			close = null;
			Result = null;
			_node = null;
			current = null;
			nMDir = null;
			nMAP = null;
		} else {
			open.removeAllElements();
			open.trimToSize();
			close.removeAllElements();
			close.trimToSize();
			Result.removeAllElements();
			Result.trimToSize();
		}
	}
}
