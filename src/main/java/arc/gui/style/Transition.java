package arc.gui.style;

public class Transition {
	
	public enum TimingFunction {
		EASE("ease"),
		EASE_IN("ease-in"),
		EASE_OUT("ease-out"),
		EASE_IN_OUT("ease-in-out"),
		LINEAR("linear");
		
		private String _cssName;
		TimingFunction(String cssName) {
			_cssName = cssName;
		}
		
		public String cssName() {
			return _cssName;
		}
	}
	
	private String _property;
	private double _duration;
	private TimingFunction _timing;

	/**
	 * Every constructor sets the delay, so this marker is always replaced and toCSS always appends
	 * a delay.
	 */
	private int _delay = Integer.MIN_VALUE;

	/**
	 * 
	 * @param property
	 * Which property to change. You can use the special value 'all' to indicate every transitionable property.
	 * @param duration
	 * @param timing
	 * Way to compute the intermediates values between fromValue and toValue 
	 * @param delay
	 * When to trigger 
	 */
	public Transition(String property,double duration,TimingFunction timing,int delay) {
		_property = property;
		_duration = duration;
		_timing = timing;
		_delay = delay;
	}


	public Transition(String property,double duration,TimingFunction timing) {
		this(property,duration,timing,0);
	}

	public Transition(String property,double duration) {
		this(property,duration,TimingFunction.EASE,0);
	}
	
	/**
	 * Duration 0.5 with EASE and delay 0 gives "0.5s ease 0s"; the property name is not part of
	 * the string.
	 */
	public String toCSS() {
		return _duration + "s " + _timing.cssName() + (_delay!=Integer.MIN_VALUE?(" " + _delay + "s"):"");
	}

}
