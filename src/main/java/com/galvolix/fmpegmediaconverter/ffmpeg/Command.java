package com.galvolix.fmpegmediaconverter.ffmpeg;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Commandline argument holder object
 */
public class Command implements Parcelable
{
	private List<String> arguments;

	/**
	 * Keeps a copy of the builder's list, so a Command built earlier does not see options the
	 * same Builder adds afterwards.
	 */
	private Command(List<String> arguments)
	{
		this.arguments = new ArrayList<>(arguments);
	}

	public List<String> getArguments()
	{
		return arguments;
	}

	public static class Builder
	{
		private List<String> arguments = new ArrayList<>();

		public Builder addOption(String optionName, String value)
		{
			// A null option name adds nothing, not even its value, so option and value always stay
			// paired.
			if (optionName != null) {
				optionName = optionName.trim();
				if (!optionName.startsWith("-"))
					optionName = "-" + optionName;

				// The name is trimmed before the dash is added, so " c" becomes "-c".
				arguments.add(optionName);
				// A null value is still added, keeping one slot after the option name.
				arguments.add(value == null ? null : value.trim());
			}

			return this;
		}

		public Builder addOption(String optionName)
		{
			if (optionName != null) {
				optionName = optionName.trim();
				if (!optionName.startsWith("-"))
					optionName = "-" + optionName;

				arguments.add(optionName);
			}

			return this;
		}

		public Builder addArgument(String argument)
		{
			if (argument != null)
				arguments.add(argument.trim());

			return this;
		}

		public Command build()
		{
			return new Command(arguments);
		}
	}

	/*
	 * Parcelable
	 * */
	protected Command(Parcel in)
	{
		arguments = in.createStringArrayList();
	}

	public static final Parcelable.Creator<Command> CREATOR = new Parcelable.Creator<Command>()
	{
		@Override
		public Command createFromParcel(Parcel in)
		{
			return new Command(in);
		}

		@Override
		public Command[] newArray(int size)
		{
			return new Command[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Order and nulls are kept, and createStringArrayList reads the list back in the same
		// shape.
		dest.writeStringList(arguments);
	}

}
