package app.files;

import java.io.File;
import java.util.Comparator;

/**
 * {@link java.io.File}을 파일 이름으로 정렬한다.
 */
public final /* static */ class FileNameComparator implements Comparator {
	public final int form;

	public FileNameComparator(int form){
		super();
		this.form	= form;
	}

	public final int compare(Object lhs, Object rhs) {
		switch(form) {
			// File#getName() 역방향
			case 0: {
				// Form 0 sorts by name in descending order.
				return ((File)rhs).getName().compareTo(((File)lhs).getName());
			}
			// 이름 앞부분만 잘라서 비교
			default: {
				// Every other form compares only the first prefixLength characters, so both names
				// must be at least that long.
				int h = EventFiles.prefixLength;
				return (((File)lhs).getName().substring(0, h)
						.compareTo(((File)rhs).getName().substring(0, h)));
			}
		}
	}
}
