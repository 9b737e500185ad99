/*
 * Carries the reply text picked for a text message; getAnswer returns the same value as answer().
 */
package nd.huayu.gyt.wx;

public record BTextMsg(String answer) {
	public String getAnswer() {
		return answer;
	}
}
