/*
 * Holds a file's ID3 tag text fields plus a numeric year and track number, and toString prints
 * each on its own labelled line.
 */
package most.applications.mplayer;

public class ID3Tag {
	String track;
	String artist;
	String album;
	String comment;
	String genre;
	int year;
	int trackNum;
	
	public String toString() {
		return new StringBuffer().append( "ID3Tag Information:\n" )
			.append( "Track: " ).append( track )
			.append( "\nArtist: " ).append( artist )
			.append( "\nAlbum: " ).append( album )
			.append( "\nComment: " ).append( comment )
			.append( "\nGenre: " ).append( genre )
			.append( "\nYear: " ).append( year )
			.append( "\nTrack#: " ).append( trackNum ).toString();
	}
}
